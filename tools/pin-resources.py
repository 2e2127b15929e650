#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from what res/ defines, with the ids the
committed R.java gives each name, so that aapt's table and the compiled R agree.
Run from the project's root after adding or removing a resource."""
import os, re, sys

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/ixdaro/xiaoviedeochat/R.java'
GENERATED = ('public.xml', 'ids.xml')

r = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        r[(kind, m.group(1))] = int(m.group(2))

defined, ids = set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool', 'integer': 'integer'}
for folder in sorted(os.listdir(RES)):
    base = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
        if base == 'values':
            if name in GENERATED:
                continue
            for tag, n in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], n))
            for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
                ids.add(n)
            for n in re.findall(r'<(?:enum|flag)\s+name="([^"]+)"', text):
                defined.add(('id', n))
        else:
            defined.add((base, name.split('.')[0]))
        ids.update(re.findall(r'@\+id/(\w+)', text))

missing = sorted(k for k in defined | {('id', i) for i in ids} if k not in r)
for kind, name in missing:
    print('not in R.java: %s/%s' % (kind, name), file=sys.stderr)
ids = sorted(i for i in ids if ('id', i) in r)
with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in ids)
    f.write('</resources>\n')
pinned = sorted((k for k in defined | {('id', i) for i in ids} if k in r), key=lambda k: r[k])
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k[0], k[1], r[k]) for k in pinned)
    f.write('</resources>\n')
sys.exit(1 if missing else 0)
