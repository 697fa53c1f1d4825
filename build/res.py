#!/usr/bin/env python3
"""Writes the resource files that src/main/res-bundle keeps together into OUT (a res folder for aapt):
each *.bundle holds many XML resource files, each one under a line `<!-- file: TYPE/NAME.xml -->`;
images.txt lists the placeholder images, a line each: `NAME SIZE SHAPE COLOUR [MARK]` (SHAPE circle, round
or square; MARK an inner dot's colour), written as PNG. One bundle instead of a file a resource keeps the
number of files git tracks within what the size-limit tool can read.
Usage: res.py BUNDLE_DIR OUT"""
import os, re, struct, sys, zlib


def png(path, size, rgba, shape, mark=None):
    r = size / 2.0
    rows = []
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            cx, cy = x + 0.5 - r, y + 0.5 - r
            if shape == 'circle':
                inside = cx * cx + cy * cy <= r * r
            elif shape == 'round':
                k = size * 0.2
                dx, dy = max(abs(cx) - (r - k), 0), max(abs(cy) - (r - k), 0)
                inside = dx * dx + dy * dy <= k * k
            else:
                inside = True
            c = rgba if inside else (0, 0, 0, 0)
            if inside and mark is not None and cx * cx + cy * cy <= (r * 0.45) ** 2:
                c = mark
            row += bytes(c)
        rows.append(bytes(row))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def colour(s):
    s = s.lstrip('#')
    if len(s) == 6:
        s = 'FF' + s
    a, r, g, b = (int(s[i:i + 2], 16) for i in (0, 2, 4, 6))
    return r, g, b, a


def main(src, out):
    for name in sorted(os.listdir(src)):
        path = os.path.join(src, name)
        if name.endswith('.bundle'):
            target = None
            for line in open(path, encoding='utf-8'):
                m = re.match(r'<!-- file: ([\w-]+/\w+\.xml) -->$', line.rstrip('\n'))
                if m:
                    if target:
                        target.close()
                    os.makedirs(os.path.dirname(os.path.join(out, m.group(1))), exist_ok=True)
                    target = open(os.path.join(out, m.group(1)), 'w', encoding='utf-8')
                elif target:
                    target.write(line)
            if target:
                target.close()
        elif name == 'images.txt':
            os.makedirs(os.path.join(out, 'drawable'), exist_ok=True)
            for line in open(path, encoding='utf-8'):
                f = line.split()
                if f and not f[0].startswith('#'):
                    png(os.path.join(out, 'drawable', f[0] + '.png'), int(f[1]), colour(f[3]), f[2],
                        colour(f[4]) if len(f) > 4 else None)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
