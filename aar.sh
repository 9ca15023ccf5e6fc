#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main and test), expands their classes onto the
# class paths and builds R and the resource APK with aapt. $1: the framework-res.apk to link against.
set -e
t=target
mkdir -p $t/x $t/classes $t/test-classes $t/generated-sources/r
res='' pkgs=''
for a in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/x/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=$t/classes
  case $a in */test/*) out=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi  # 11: only META-INF
  done
  if [ $out = $t/classes ] && [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res --extra-packages "${pkgs#:}" -I "$1" -F $t/resources.ap_
