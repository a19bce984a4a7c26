#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, lays their classes into target/classes so javac
# and the tests see them, links src/main/res with their res into target/resources.ap_ and writes R
# for the app (com.sobot.calldemo), the SDK packages that import their own R, and every AAR package.
set -e
cd "$(dirname "$0")/.."
out=${1:-target}; mkdir -p $out/generated-sources/r $out/classes
args=(); pkgs=(com.sobot.callsdk com.sobot.callbase)
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes
  if [ -d "$d/res" ]; then
    # aapt 1 knows <item type="id"/> but not the newer <id/> tag
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $out/resources.ap_
