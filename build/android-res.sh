#!/bin/bash
# Unpacks the AARs, packs resources with aapt and writes R classes and Robolectric's test config.
set -euo pipefail
T=target G=target/generated-sources/r
rm -rf $T/aars $G && mkdir -p $T/aars $T/classes $G $T/test-classes/com/android/tools
S=()
for a in $T/aar/*.aar; do
  d=$T/aars/$(basename $a .aar) && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ ! -d $d/res ] || S+=(-S $d/res)
done
find $T/aars -path '*/res/values*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g
  s#(<attr) format="[^"]*" (name="android:)#\1 \2#g; s#(name="android:[^"]*") format="[^"]*"#\1#g' {} +
find $T/aars -path '*/res/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  -F $T/resources.ap_ -J $T --output-text-symbols $T
r() { # package [symbols to keep]
  mkdir -p $G/${1//.//} && awk -v p=$1 -v f=$# 'f>1 && FILENAME==ARGV[1] {k[$2" "$3]; next}
    f<2 || ($2" "$3) in k {v=$4; for (i=5; i<=NF; i++) v=v" "$i; s[$2]=s[$2] "public static final "$1" "$3"="v";\n"}
    END {print "package "p";\npublic final class R {"; for (t in s) print "public static final class "t" {\n"s[t]"}"; print "}"}' \
    ${2:-} $T/R.txt > $G/${1//.//}/R.java
}
r no.evralia.parko.varberg && r no.evralia.cardboard
for d in $T/aars/*/; do
  [ ! -s $d/R.txt ] || r $(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2) $d/R.txt
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=no.evralia.parko.varberg\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
