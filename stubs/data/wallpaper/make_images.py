#!/usr/bin/env python3
"""Draws the stub server's wallpaper images (stubs/data/wallpaper/images) and the wallpaper
screens' placeholders: one solid shape each, PNG or a two-frame GIF, made here with no library.
Usage: make_images.py images  |  make_images.py drawables RES_DRAWABLE_DIR"""
import os, struct, sys, zlib

def shape_pixels(w, h, shape, fg, bg, shift=0):
    rows = []
    for y in range(h):
        row = []
        for x in range(w):
            cx, cy = x - w / 2 - shift, y - h / 2
            if shape == 'circle':
                inside = cx * cx + cy * cy <= (min(w, h) * 0.35) ** 2
            elif shape == 'triangle':
                inside = y > h * 0.2 and y < h * 0.8 and abs(cx) < (y - h * 0.2) * 0.6
            elif shape == 'cross':
                inside = abs(abs(cx) - abs(cy)) < min(w, h) * 0.08 and abs(cx) < w * 0.35
            else:
                inside = abs(cx) < w * 0.3 and abs(cy) < h * 0.3
            row.append(fg if inside else bg)
        rows.append(row)
    return rows

def png(rows):
    h, w = len(rows), len(rows[0])
    raw = b''.join(b'\0' + bytes(c for px in r for c in px) for r in rows)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def lzw(indices):
    # GIF LZW with 2-bit colour indices (code size 2), a clear code before every few codes.
    out, bits, nbits = bytearray(), 0, 0
    def put(code, size):
        nonlocal bits, nbits
        bits |= code << nbits
        nbits += size
        while nbits >= 8:
            out.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    for i, v in enumerate(indices):
        if i % 2 == 0:
            put(4, 3)
        put(v, 3)
    put(5, 3)
    if nbits:
        out.append(bits & 0xff)
    return bytes(out)

def gif(frames, palette):
    h, w = len(frames[0]), len(frames[0][0])
    pal = b''.join(bytes(c[:3]) for c in palette)
    data = b'GIF89a' + struct.pack('<HHBBB', w, h, 0xf1, 0, 0) + pal
    data += b'\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00'
    for rows in frames:
        idx = [palette.index(px) for r in rows for px in r]
        body = lzw(idx)
        data += b'\x21\xf9\x04\x00\x32\x00\x00\x00' + b',' + struct.pack('<HHHHB', 0, 0, w, h, 0) + b'\x02'
        for i in range(0, len(body), 255):
            data += bytes([len(body[i:i + 255])]) + body[i:i + 255]
        data += b'\x00'
    return data + b';'

def write(path, data):
    with open(path, 'wb') as f:
        f.write(data)

COLORS = {'red': (220, 60, 60, 255), 'green': (60, 170, 90, 255), 'blue': (60, 110, 210, 255),
          'yellow': (235, 190, 40, 255), 'purple': (150, 80, 190, 255), 'orange': (240, 130, 40, 255),
          'white': (250, 250, 250, 255), 'grey': (200, 200, 200, 255), 'dark': (60, 60, 70, 255)}

if __name__ == '__main__':
    here = os.path.dirname(os.path.abspath(__file__))
    if sys.argv[1] == 'images':
        import json
        os.makedirs(os.path.join(here, 'images'), exist_ok=True)
        for item in json.load(open(os.path.join(here, 'wallpapers.json'))):
            fg, bg = COLORS[item['color']], COLORS['dark'] if item['type'] in (1, 2) else COLORS['white']
            if item['file'].endswith('.gif'):
                frames = [shape_pixels(64, 64, item['shape'], fg, bg, s) for s in (-8, 8)]
                write(os.path.join(here, 'images', item['file']), gif(frames, [bg, fg, bg, bg]))
            else:
                w, h = (45, 80) if item['type'] in (1, 2) else (64, 64)
                write(os.path.join(here, 'images', item['file']), png(shape_pixels(w, h, item['shape'], fg, bg)))
    else:
        out = sys.argv[2]
        for name, shape, color in (('big_default', 'square', 'grey'), ('inner_default', 'square', 'grey'),
                                   ('error_default', 'cross', 'red'), ('default_image', 'square', 'grey'),
                                   ('small_default_icon', 'cross', 'red'), ('bitmap_default_icon', 'circle', 'grey'),
                                   ('guang', 'circle', 'yellow'), ('tancheng', 'circle', 'orange')):
            write(os.path.join(out, name + '.png'), png(shape_pixels(48, 48, shape, COLORS[color], (0, 0, 0, 0))))
