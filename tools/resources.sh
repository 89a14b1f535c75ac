#!/bin/sh
# Unpacks the AndroidX AARs (classes into target/classes, the test-only ones too; res for aapt) and runs Debian's aapt:
# R classes into target/generated-sources/r, the resource apk for Robolectric into target/android.
set -e
base="$1"; target="$2"
ex="$target/aar/x"; rm -rf "$ex"; mkdir -p "$ex" "$target/classes" "$target/generated-sources/r" "$target/android"
res=""; pkgs=""
for kind in main test; do
  for aar in "$target/aar/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$kind" = test ] && [ -f "$target/aar/main/$(basename "$aar")" ] && continue
    d="$ex/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qoDD "$jar" -d "$target/classes"
    done
    [ "$kind" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res="$res -S $d/res"
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      pkgs="$pkgs${pkgs:+:}$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
