#!/bin/sh
# Makes R and the resource table with Debian's aapt from ../src/main/res, ../src/main/assets and the AARs' res,
# and tells Robolectric where the table is.
set -e
t=target
m=../src/main
sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' ../libs/target/aars/*/res/values/values.xml
S=""; P="com.galbevo.trade:com.galbevo.auth:com.galbevo.machine:com.galbevo.commonbusiness:com.galbevo.commonbase"
for d in ../libs/target/aars/*/; do [ -d ${d}res ] && S="$S -S ${d}res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' ${d}AndroidManifest.xml | head -1)"; done
A=""; [ -d $m/assets ] && A="-A $m/assets"
# the stand-ins' assets (stubs/src/app/assets: the reader vendor's device-protocol page)
A="$A -A ../stubs/src/app/assets"
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M $m/AndroidManifest.xml -S $m/res $S $A --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.galbevo.kuaiqianbiz\n' "$PWD/$t/resources.ap_" "$PWD/$m/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
