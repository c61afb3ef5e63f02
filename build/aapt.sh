#!/bin/bash
# Runs Debian's aapt over the app's res/ and the unpacked AARs' res/: writes R.java for the app
# and for each library package that has resources, and the resource apk Robolectric loads.
# Usage: aapt.sh AAR_DIR R_DIR OUT_AP_ FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 rdir=$2 apk=$3 framework=$4
cd "$(dirname "$0")/.."
res=() pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # me.dm7.barcodescanner.zxing.R is the project's own file (src/main/java); aapt must not write a second one.
  [ "$pkg" = me.dm7.barcodescanner.zxing ] || pkgs+=("$pkg")
done
rm -rf "$rdir" && mkdir -p "$rdir" src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$rdir" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Robolectric finds the manifest, resources and assets through this file on the test class path.
props=target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$apk
android_custom_package=ru.wellalix.ceoboard
PROPS
