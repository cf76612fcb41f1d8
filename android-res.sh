#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the Android libraries (.aar) so that javac and the
# tests see their classes, then runs Debian's aapt once over the app's and the libraries' resources. It writes
# R.java for the app and every library package, and the resource apk (with the assets) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
manifest=src/main/AndroidManifest.xml
res=() pkgs=()
[ -d src/main/res ] && res+=(-S src/main/res)
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
for aar in "$T"/test-aar/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$T/test-aar/classes.jar" && unzip -qo "$T/test-aar/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
opts=(-f -m --auto-add-overlay -M "$manifest" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk
      -J "$T/generated-sources/r" -F "$T/resources.ap_")
[ -d src/main/assets ] && opts+=(-A src/main/assets)
[ ${#pkgs[@]} -gt 0 ] && opts+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package "${opts[@]}"
package=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/$manifest
android_custom_package=$package
PROPS
