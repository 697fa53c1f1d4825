#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (their classes onto the class path, their res for
# aapt), then runs Debian's aapt over the project's res and theirs: R.java for every package the code
# imports R from, and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
res_dirs=()
packages=(com.calnoren.common com.selronix.voicerecognized)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
      # SmartRefreshLayout is built on the support library: move its classes to the AndroidX names.
      refresh-*) python3 "$base/build/jetify.py" "$dir/classes.jar" "$dir/jetified.jar" && mv "$dir/jetified.jar" "$dir/classes.jar" ;;
    esac
    case "$name" in
      monitor-*|espresso-idling-resource-*|core-1.*-alpha*|runner-*) out=$target/test-classes ;;
      *) out=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      if unzip -Z1 "$jar" | grep -q '^META-INF/'; then unzip -qo "$jar" -x 'META-INF/*' -d "$out"; else unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res/values" ]; then
      # aapt1 takes no <id name=".."/> tag: write it as an item of type id.
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' "$dir"/res/values/values.xml
    fi
    touch "$dir/.done"
  fi
  case "$name" in support-compat-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
