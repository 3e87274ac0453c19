#!/bin/bash
# Puts the AARs' classes on the class path and makes R for the app and every library package with aapt.
# $1: project dir, $2: target dir; $2/aars.txt lists the AARs (maven-dependency-plugin build-classpath).
set -e
base="$1"; target="$2"
aars="$target/aars"; rm -rf "$aars"; mkdir -p "$aars" "$target/classes" "$target/generated-sources/r"
res=(); assets=(); pkgs=(); n=0
IFS=: read -r -a list < "$target/aars.txt" || true
for aar in "${list[@]}"; do
  [ -f "$aar" ] || continue
  n=$((n + 1)); dir="$aars/$n"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && pkgs+=("$pkg")
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
