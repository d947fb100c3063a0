#!/usr/bin/perl
# Rewrites a library's AAPT2-era res/ folder in place so that Debian's aapt (aapt1) accepts it.
use strict; use warnings; use File::Find;
my $res = shift or die "usage: fixres.pl RES_DIR\n";
my (@files, %macro);
find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
sub slurp { local $/; open my $f, '<', $_[0] or die "$_[0]: $!"; <$f> }
for my $f (@files) {
    my $s = slurp($f);
    $macro{$1} = $2 while $s =~ /<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/gs;
}
for my $f (@files) {
    my $s = slurp($f); my $o = $s;
    my $values = $f =~ m{/values[^/]*/[^/]+$};
    $s =~ s/<macro\s+name="[^"]+"\s*>.*?<\/macro>\s*//gs;
    $s =~ s/\@macro\/([A-Za-z0-9_.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge for 1 .. 3;
    if ($values) {
        $s =~ s/<id(\s+name="[^"]+"\s*)\/>/<item type="id"$1\/>/g;
        $s =~ s/<id(\s+name="[^"]+"\s*)>\s*<\/id>/<item type="id"$1\/>/g;
        $s =~ s/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/$1/g;
        $s =~ s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        $s =~ s/<dimen(\s+name="[^"]+")\s*>([^<]*%)<\/dimen>/<item type="dimen" format="fraction"$1>$2<\/item>/g;
        $s =~ s/<attr\s+name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    } else {
        $s =~ s/"\@id\//"\@+id\//g;
    }
    next if $s eq $o;
    open my $w, '>', $f or die; print $w $s; close $w;
}
