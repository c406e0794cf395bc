#!/usr/bin/env bash
# Packs the runner's manifest, resources and assets with aapt, writes Robolectric's test_config,
# then builds the stub sample game and the runner APK that carries it (stubs/build.sh).
set -eu
gen=$1; fw=$2
cd "$(dirname "$0")"
mkdir -p "$gen/r" "$gen/config/com/android/tools"
res=(); [ -d src/main/res ] && res=(-S src/main/res)
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$fw" \
  -J "$gen/r" -F "$gen/runner-res.apk"
cat > "$gen/config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$gen/runner-res.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renrivik.mpkrunner
P
if [ -f stubs/build.sh ]; then bash stubs/build.sh "$gen" "$fw"; fi
