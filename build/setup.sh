#!/bin/bash
# Prepares a checkout for `mvn test`: Debian's aapt and framework-res.apk when missing, then the AARs unpacked.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mvn -q -B -f build/aars.xml initialize
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  [ "$dir/classes.jar" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] || { echo "no classes.jar in $aar" >&2; exit 1; }
done
