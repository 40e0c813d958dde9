#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# to target/aars (their classes onto the class paths) and makes R and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
unpack() { # $1 = folder of AARs, $2 = class folder, $3 = folder of AARs to skip
    local aar rel out
    while IFS= read -r aar; do
        rel=${aar#$1/}
        [ -n "$3" ] && [ -f "$3/$rel" ] && continue
        out=$t/aar/${rel%.aar}
        if [ ! -d "$out" ]; then
            mkdir -p "$out" && unzip -qo "$aar" -d "$out"
            for jar in "$out"/classes.jar "$out"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*'
            done
        fi
        echo "$out"
    done < <(find "$1" -name '*.aar' | sort)
}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
main=$(unpack $t/aars/main $t/classes "")
unpack $t/aars/test $t/test-classes $t/aars/main > /dev/null
res=() packages=()
for dir in $main; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -A src/main/assets -F $t/resources.ap_
