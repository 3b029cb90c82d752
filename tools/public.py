#!/usr/bin/env python3
"""Pins the committed ids of src/main/java/com/quaralia/halipratik/R.java for aapt.

Writes <res>/values/public.xml for every resource of R.java that <res> defines, and
<res>/values/ids.xml for the ids that the layouts and menus declare with @+id.
Usage: public.py R.java <res dir of the build's copy>
"""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
committed = {}  # (type, name) -> id
for block in re.finditer(r'class (\w+) \{(.*?)\n    \}', open(r_java, encoding='utf-8').read(), re.S):
    if block.group(1) == 'styleable':
        continue
    for name, value in re.findall(r'public static int (\w+) = (\d+);', block.group(2)):
        committed[(block.group(1), name)] = int(value)

defined, ids, real = set(), set(), {}
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        ids.update(re.findall(r'"@\+id/(\w+)"', text))
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        for tag, name in re.findall(r'<(string-array|integer-array|array|declare-styleable|\w+)\s[^>]*?name="([\w.]+)"', text):
            if tag == 'declare-styleable':
                continue
            if tag == 'item':
                m = re.search(r'<item\s[^>]*?name="%s"[^>]*?type="(\w+)"|<item\s[^>]*?type="(\w+)"[^>]*?name="%s"' % (name, name), text)
                tag = (m.group(1) or m.group(2)) if m else 'item'
            tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            defined.add((tag, name.replace('.', '_')))
            real[(tag, name.replace('.', '_'))] = name
ids = sorted(n for n in ids if ('id', n) in committed)
with open(os.path.join(res, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
    out.write('</resources>\n')
defined.update(('id', n) for n in ids)
with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(committed.items(), key=lambda e: e[1]):
        if (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real.get((kind, name), name), value))
    out.write('</resources>\n')
