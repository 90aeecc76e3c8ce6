#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aars that Maven copied to target/aars (their
# classes onto the classpath), makes R.java and the resource apk with Debian's aapt, and makes the
# stand-in media server's key, trust store and hosts file.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aars-unpacked"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars-unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # The support libraries are the app's own classes; the rest (androidx.test) only serve tests.
    case "$name" in
        com.android.support.*|android.arch.*) classes="$target/classes" ;;
        *) classes="$target/test-classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

media="$target/media"
if [ ! -f "$media/truststore.jks" ]; then
    mkdir -p "$media"
    "${JAVA_HOME:-/usr}/bin/keytool" -genkeypair -keystore "$media/keystore.jks" -storepass changeit -keypass changeit \
        -alias media -keyalg RSA -keysize 2048 -validity 3650 -dname CN=media.example \
        -ext SAN=dns:media.example,dns:audio.example -noprompt
    "${JAVA_HOME:-/usr}/bin/keytool" -exportcert -keystore "$media/keystore.jks" -storepass changeit -alias media \
        -file "$media/media.cer"
    "${JAVA_HOME:-/usr}/bin/keytool" -importcert -keystore "$media/truststore.jks" -storepass changeit -alias media \
        -file "$media/media.cer" -noprompt
fi
printf '127.0.0.1 media.example audio.example localhost\n' > "$media/hosts"
