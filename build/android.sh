#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, test-only ones into target/test-classes)
# and links the Android resources with aapt: R for the app and each AAR, and target/resources.ap_.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=() pkgs=()
for f in "$t"/aar-main/*.aar "$t"/aar-test/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar) dest=$t/classes
  case "$f" in */aar-test/*) [ -e "$t/aar-main/$name.aar" ] && continue; dest=$t/test-classes;; esac
  d=$t/aar/$name
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'
  done
  [ "$dest" = "$t/classes" ] || continue
  if [ -d "$d/res" ]; then
    # aapt (v1) takes an id only as <item type="id" .../>.
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
