#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path, has Debian's aapt
# make R (the app's, com.quareto.stickersystem's and every library package's) and the resource
# apk, tells Robolectric where they are, and compiles the C stand-ins of stubs/native with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKG=com.ZenneZo.postermaker
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

res_args=()
pkgs=(com.quareto.stickersystem)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 rejects <id name="x"/> in some AARs' values.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

root=$(pwd)
{
  echo "android_resource_apk=$root/$T/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_custom_package=$APP_PKG"
  [ -d src/main/assets ] && echo "android_merged_assets=$root/src/main/assets"
} > "$T/test-classes/com/android/tools/test_config.properties"

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$c" -o "$T/native/lib$(basename "$c" .c).so"
done
