#!/usr/bin/env bash
# Android build step for plain Maven (run by exec-maven-plugin in generate-sources):
# unpacks each AAR's classes into the class path folders and makes R and the resource
# package with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$(cat $T/aars-main.txt $T/aars-test.txt src/main/AndroidManifest.xml \
  $(find src/main/res -type f | sort) build/android.sh | sha1sum | cut -d' ' -f1)
if [ -f $T/android/stamp ] && [ "$(cat $T/android/stamp)" = "$stamp" ] && [ -f $T/android/resources.ap_ ]; then
  exit 0
fi
rm -rf $T/aar $T/android $T/generated-sources/r
mkdir -p $T/aar $T/android $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack() { # aar, folder for its classes
  local dir=$T/aar/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=() packages=()
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  unpack "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < <(tr ':' '\n' < $T/aars-main.txt)

while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  grep -qF "$aar" $T/aars-main.txt || unpack "$aar" $T/test-aar-classes
done < <(tr ':' '\n' < $T/aars-test.txt)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/android/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.garlevel.lojista
PROPS
echo "$stamp" > $T/android/stamp
