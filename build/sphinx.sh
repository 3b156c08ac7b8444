#!/usr/bin/env bash
# Generates the Java binding of Debian's pocketsphinx (package edu.cmu.pocketsphinx) from the SWIG
# interface files of swig-pocketsphinx / swig-sphinxbase, and builds the JNI library
# libpocketsphinx_jni.so that SphinxActivity loads.
#
# usage: sphinx.sh TARGET_DIR
#   Java sources -> TARGET_DIR/generated-sources/sphinx
#   JNI library  -> TARGET_DIR/native/libpocketsphinx_jni.so
# needs: swig, gcc, pkg-config, libpocketsphinx-dev, libsphinxbase-dev, swig-pocketsphinx,
#        swig-sphinxbase and a JDK (JAVA_HOME, or the javac on PATH).
set -euo pipefail
target="${1:-target}"
java_out="$target/generated-sources/sphinx"
native_out="$target/native"
c_out="$target/sphinx-jni"
lib="$native_out/libpocketsphinx_jni.so"
sb_swig=/usr/share/sphinxbase/swig
ps_swig=/usr/share/pocketsphinx/swig

if [ -f "$lib" ] && [ -f "$java_out/edu/cmu/pocketsphinx/Decoder.java" ] && [ "$lib" -nt "$0" ]; then
  exit 0
fi

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi

rm -rf "$java_out" "$c_out"
mkdir -p "$java_out/edu/cmu/pocketsphinx" "$native_out" "$c_out"
swig -java -package edu.cmu.pocketsphinx -I"$sb_swig" \
  -outdir "$java_out/edu/cmu/pocketsphinx" -o "$c_out/sphinxbase_wrap.c" "$sb_swig/sphinxbase.i"
swig -java -package edu.cmu.pocketsphinx -I"$sb_swig" -I"$ps_swig" \
  -outdir "$java_out/edu/cmu/pocketsphinx" -o "$c_out/pocketsphinx_wrap.c" "$ps_swig/pocketsphinx.i"
# shellcheck disable=SC2046
gcc -shared -fPIC -O2 -w -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  $(pkg-config --cflags pocketsphinx sphinxbase) \
  "$c_out/sphinxbase_wrap.c" "$c_out/pocketsphinx_wrap.c" \
  -o "$lib" $(pkg-config --libs pocketsphinx sphinxbase)
