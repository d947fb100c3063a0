#!/bin/bash
# Unpacks the AARs Maven copied to target/aar (classes into target/classes, res for aapt), then runs Debian's aapt
# over the app's res/ and theirs: it writes one full R.java per package (app, libraries, and the extra packages the
# code reads R from), compiles them into target/classes, and packs target/app.ap_ for Robolectric.
# Usage: tools/aapt.sh APP_PACKAGE   (run from the project folder by Maven at generate-sources)
set -e
APP=$1
T=target
FW=/usr/share/android-framework-res/framework-res.apk
EXTRA=com.drameria.resourcelibrary:com.drameria.widget:com.fendavel.resourcedidi:com.renvofen.device_case_app:com.drameria.common:m.rxt.exoplayer
STAMP=$T/classes/.aapt.stamp
mkdir -p $T/classes
python3 tools/public.py
if [ -f $STAMP ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar tools -newer $STAMP 2>/dev/null | head -1)" ]; then
  exit 0
fi
if [ -d $T/jetifier ]; then java -cp "$T/jetifier/*" tools/Jetify.java $T/aar/*.aar; fi
rm -rf $T/aar-x $T/generated-sources/r
ARGS=()
PKGS=$EXTRA
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    find "$d/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]\(-.*\)?$' -exec rm -rf {} +
    perl tools/fixres.pl "$d/res"
    if [ -n "$(ls -A "$d/res")" ]; then
      ARGS+=(-S "$d/res")
      PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ARGS[@]}" "${ASSETS[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/app.ap_
javac --release 8 -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
touch $STAMP
