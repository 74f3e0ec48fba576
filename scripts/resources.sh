#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes for javac
# and Robolectric, their resources are linked with the app's by Debian's aapt into
# target/resources.ap_ and the R classes of every library, and test_config.properties tells
# Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# aapt 1 reads an older syntax than some of these AARs are written in.
find $t/aar-x -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -pi -e '
  s{<id name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g;
  s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
  s{"\@id/}{"\@+id/}g if $ARGV =~ m{/layout[^/]*/};'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $t/framework.jar --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# These two R classes are committed with the ids that src/main/res/values/public.xml pins.
rm $t/generated-sources/r/com/app/jafranet4/R.java $t/generated-sources/r/androidx/fragment/R.java
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.app.jafranet4
PROPS
