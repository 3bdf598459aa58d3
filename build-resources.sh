#!/bin/bash
# Unpacks the AndroidX AARs onto the class path and runs Debian's aapt to make R and the resource table.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
	n=$(basename "$aar" .aar); d=$T/aar-x/$n
	unzip -q -o "$aar" -d "$d"
	# the test runner's AAR goes on the test class path only
	out=$T/classes; [ "$n" = monitor ] && out=$T/test-classes
	for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out; done
	[ -d "$d/res" ] && res+=(-S "$d/res")
	[ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
	-J $T/generated-sources/r -F $T/resources.ap_
