#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that target/aar holds (their classes go into
# target/classes), makes R and the resource package that Robolectric loads with Debian's aapt, and
# relocates the Kotlin Android Extensions plugin for kotlin-maven-plugin's compiler.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-unpacked
res=()
packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
java build/Relocate.java $t/plugin/kotlin-android-extensions-shaded.jar $t/plugin/kotlin-android-extensions.jar
