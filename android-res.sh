#!/usr/bin/env bash
# Called by Maven (generate-sources) after maven-dependency-plugin listed every AAR in target/aars.txt.
# 1. puts each AAR's classes.jar on the class path (unzipped into target/classes);
# 2. compiles the app's and all libraries' resources with Debian's aapt into target/resources.ap_
#    and generates R.java for the app and for every library package (target/generated-sources/r);
# 3. points Robolectric at the result (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk   # Debian's aapt and android-framework-res: .ci/run installs them
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
IFS=: read -ra aars < $T/aars.txt || true   # the file has no final newline
for a in "${aars[@]}"; do
  d=$T/aar/$(basename "$a" .aar)/
  unzip -q "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  [ -d "$d"res ] || continue
  # rewrite aapt2-only syntax that aapt (v1) rejects: <id name=..>, a format on an android: attr,
  # unitless <dimen>s; and forward @id/ references in layouts
  find "$d"res -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g
    s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g
    s#<dimen name="([^"]*)">(-?[0-9.]+)</dimen>#<item format="float" name="\1" type="dimen">\2</item>#g' {} +
  find "$d"res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d"res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanredor.arktrader
PROPS
