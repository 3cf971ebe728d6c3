#!/bin/bash
# Build step that Maven runs (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar, puts their classes on the class paths, and runs Debian's aapt over the app's
# and the AARs' resources, for the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
base=$PWD
cd target
rm -rf aar/x assets
mkdir -p classes test-classes/com/android/tools generated-sources/r assets
res=() pkgs=()
for scope in main test; do
  out=classes; [ $scope = test ] && out=test-classes
  for aar in aar/$scope/*.aar; do
    d=aar/x/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $out -x 'META-INF/*'; fi
    done
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." assets/; fi
    if [ -d "$d/res/values" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=de.th.sonnenverlauf.sonnenverlauf
CONF
