#!/bin/sh
# Android resources for the Maven build: unpacks the AARs (and the PullToRefresh apklib) that
# maven-dependency-plugin copied to <target>/aars, runs Debian's aapt over the app's and the
# libraries' res/ and writes Robolectric's test_config.properties.
# usage: resources.sh <project dir> <target dir> <framework-res.apk>
set -e
base=$1; target=$2; framework=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/unpacked" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res="-S $base/src/main/res"
packages=""
for lib in "$target"/aars/*; do
  [ -f "$lib" ] || continue
  name=$(basename "$lib"); dir="$target/unpacked/${name%.*}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  $res $assets -I "$framework" -F "$target/resources.ap_" --extra-packages "${packages#:}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.tellaren.i3cam
PROPS
