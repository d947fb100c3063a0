#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines and that a given R.java names keeps
the id that R.java gives it (ids that only layouts declare with @+id are declared here too, as aapt requires).
Run by tools/aapt.sh before aapt; the file is rewritten only when its content changes."""
import glob, os, re

RES = 'src/main/res'
OUT = os.path.join(RES, 'values', 'public.xml')
ids = {}
for r in glob.glob('src/main/java/**/R.java', recursive=True):
    kind = None
    for line in open(r, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
        if m and kind not in ('styleable', 'attr', 'anim'):  # aapt1 needs attr as type 1, where R.java has anim
            ids.setdefault((kind, m.group(1)), m.group(2).lower())

defined, layout_ids, value_ids = {}, set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'integer': 'integer', 'bool': 'bool', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable'}
for d in sorted(os.listdir(RES)):
    base = d.split('-')[0]
    for f in sorted(glob.glob(os.path.join(RES, d, '*'))):
        if f == OUT:
            continue
        if base == 'values':
            text = re.sub(r'<!--.*?-->', '', open(f, encoding='utf-8').read(), flags=re.S)
            for tag, name, rest in re.findall(r'<([\w-]+)\s+name="([^"]+)"([^>]*)>', text):
                tag = tag if tag != 'item' else (re.search(r'type="(\w+)"', rest) or [None, None])[1]
                if tag == 'id':
                    value_ids.add(name)
                if tag in VALUE_TAGS or tag == 'id':
                    t = VALUE_TAGS.get(tag, tag)
                    defined[(t, name.replace('.', '_').replace(':', '_'))] = name
            for tag, name in re.findall(r'<(item)\s+type="id"\s+name="([^"]+)"', text):
                value_ids.add(name)
                defined[('id', name)] = name
        else:
            name = os.path.basename(f).split('.')[0]
            defined[(base, name)] = name
            if f.endswith('.xml'):
                for i in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                    layout_ids.add(i)
for i in layout_ids:
    defined[('id', i)] = i

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public.py from the given R.java files. -->',
         '<resources>']
lines += ['    <item type="id" name="%s"/>' % i for i in sorted(layout_ids - value_ids) if ('id', i) in ids]
for key in sorted(defined):
    if key in ids:
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (key[0], defined[key], ids[key]))
lines.append('</resources>')
text = '\n'.join(lines) + '\n'
if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != text:
    open(OUT, 'w', encoding='utf-8').write(text)
