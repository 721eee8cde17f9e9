#!/usr/bin/env bash
# Compiles the app's resources and the AARs' resources with Debian's aapt2 into the R classes and a resource apk
# that Robolectric reads, and unpacks the AARs' classes for javac and surefire. Run by Maven in generate-sources.
set -euo pipefail
T=$(cd "$1" && pwd)
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Unpack each AAR once, its classes into one folder (main) or another (test-only AARs).
unpack() { # $1 folder of .aar files, $2 classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar)
    d="$T/aar/$n"
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" || [ $? -eq 11 ]
      touch "$d/.done"
    fi
  done
}
bash "$ROOT/build/jetify.sh" "$T"
unpack "$T/aars" "$T/aar-classes"
unpack "$T/test-aars" "$T/test-aar-classes"

# 2. aapt2: every AAR's res as an overlay, then the app's res last (highest priority).
RES=()
PKGS=(com.veldaro.apputilslibrary com.veldaro.adlooplibrary com.facebook)
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$d/res" ]; then
    [ -f "$d/res.zip" ] || aapt2 compile --dir "$d/res" -o "$d/res.zip"
    RES+=(-R "$d/res.zip")
  fi
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.recyclerview's R is checked in (src/main/java/androidx/recyclerview/R.java) with ids pinned by public.xml.
  [ -n "$p" ] && [ "$p" != androidx.recyclerview ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf "$T/generated-sources/r" "$T/app-res.zip"; mkdir -p "$T/generated-sources/r"
aapt2 compile --dir "$ROOT/src/main/res" -o "$T/app-res.zip"
aapt2 link -o "$T/res.ap_" -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --custom-package com.veldaro.pastelkeyboard --extra-packages "$EXTRA" \
  --auto-add-overlay "${RES[@]}" -R "$T/app-res.zip" -A "$ROOT/src/main/assets"

# 3. Where Robolectric finds the manifest, resources and assets.
mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/res.ap_
android_custom_package=com.veldaro.pastelkeyboard
PROPS
