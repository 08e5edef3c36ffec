#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, test-only ones
# into target/test-classes), links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ for Robolectric, and leaves the library R classes in
# target/generated-sources/r. The committed R classes of the app and of recyclerview are the ones
# compiled, so aapt gets the pins of src/main/res/values/public.xml with the type ids of anim (01)
# and attr (03) exchanged ("First type is not attr!"), and tools/SwapResourceTypes.java exchanges
# them back afterwards.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/res $t/generated-sources/r $t/r-raw
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/r-raw

resdirs=()
packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Syntax of newer AAPT that aapt v1 rejects.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

cp -r src/main/res $t/res
sed -i -E 's/0x7f01/0x7fXX/g; s/0x7f03/0x7f01/g; s/0x7fXX/0x7f03/g' $t/res/values/public.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/res "${resdirs[@]}" \
    -A src/main/assets -I "$framework" -J $t/r-raw --extra-packages "$extra" -F $t/resources.ap_
java tools/SwapResourceTypes.java $t/resources.ap_ $t/r-raw

rm -rf $t/r-raw/com/pelletia/worldtimeweather $t/r-raw/androidx/recyclerview
cp -r $t/r-raw/. $t/generated-sources/r/
