#!/usr/bin/env python3
"""Copies src/main/res to OUT and adds values/public.xml that pins every resource that exists
to the number the given R.java holds, plus values/ids.xml for the ids that layouts define.

usage: public_ids.py PROJECT_DIR OUT_DIR
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

base, out = sys.argv[1], sys.argv[2]
res = os.path.join(base, "src/main/res")
r_java = os.path.join(base, "src/main/java/com/obletia/share/oem/activity/R.java")

numbers, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = int(m.group(2))

VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}
found, ids, value_ids = set(), set(), set()
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    rtype = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if rtype != "values":
            found.add((rtype, name.split(".")[0]))
        if not name.endswith(".xml"):
            continue
        text = open(path, encoding="utf-8").read()
        ids.update(re.findall(r'"@\+id/(\w+)"', text))
        if rtype != "values":
            continue
        for el in ET.fromstring(text).iter():
            t = "id" if el.tag == "item" and el.get("type") == "id" else VALUE_TYPES.get(el.tag)
            if el.tag == "item" and el.get("type") not in (None, "id"):
                t = el.get("type")
            if t and el.get("name"):
                found.add((t, el.get("name")))
                if t == "id":
                    value_ids.add(el.get("name"))
found.update(("id", i) for i in ids)

missing = sorted(f"{t}/{n}" for t, n in found if (t, n.replace(".", "_")) not in numbers)
if missing:
    sys.exit("resources that R.java does not know: " + ", ".join(missing))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out) if os.path.isdir(res) else os.makedirs(out)
os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "zz_public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids - value_ids):
        f.write(f'  <item type="id" name="{i}"/>\n')
    for t, n in sorted(found):
        f.write(f'  <public type="{t}" name="{n}" id="0x{numbers[(t, n.replace(".", "_"))]:08x}"/>\n')
    f.write("</resources>\n")
