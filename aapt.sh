#!/bin/bash
# Unpacks the AARs, puts their classes on the class path, runs Debian's aapt over the app's and the
# AARs' res (R.java for the app and, through --extra-packages, for each library package), and points
# Robolectric at the resource apk it writes.
set -e
T=target
RES=(-S src/main/res); PKGS=(android.support.v4 android.support.design android.support.constraint com.google.android.gms)
mkdir -p $T/aar $T/classes
for a in $T/aars/*.aar; do n=$(basename $a .aar); [ -d $T/aar/$n ] || unzip -qo $a -d $T/aar/$n; done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then RES+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && PKGS+=($p)
done
PKGS=($(printf '%s\n' "${PKGS[@]}" | sort -u))
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" \
  "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${PKGS[*]}") -F $T/resources.ap_
# The app keeps its own activities/Manifest.java (it names more permissions than the manifest declares).
rm -f $T/generated-sources/r/com/pelmevia/dev/activities/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelmevia.dev.activities
P
