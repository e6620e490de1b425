# Stand-in data for the GIF search service (Riffsy), which can't be had here: writes each GIF of
# gifs.json as two plain one-colour placeholders, <id>.gif (64x64) and <id>-tiny.gif (16x16), a GIF89a
# with a two-colour table and LZW-coded pixels.   python3 make-gifs.py stubs/backend/seed/riffsy
import json, struct, sys, os

def lzw(pixels, min_size=2):
    clear, end = 1 << min_size, (1 << min_size) + 1
    table = {(i,): i for i in range(clear)}
    size, next_code = min_size + 1, end + 1
    out, bits, nbits = bytearray(), 0, 0
    def emit(code):
        nonlocal bits, nbits
        bits |= code << nbits; nbits += size
        while nbits >= 8:
            out.append(bits & 0xff); bits >>= 8; nbits -= 8
    emit(clear)
    w = ()
    for p in pixels:
        wc = w + (p,)
        if wc in table:
            w = wc
        else:
            emit(table[w])
            if next_code < 4096:
                table[wc] = next_code; next_code += 1
                if next_code - 1 == (1 << size) and size < 12:
                    size += 1
            else:
                emit(clear); table = {(i,): i for i in range(clear)}; size, next_code = min_size + 1, end + 1
            w = (p,)
    if w:
        emit(table[w])
    emit(end)
    if nbits:
        out.append(bits & 0xff)
    return bytes(out)

def gif(side, rgb):
    data = lzw([0] * (side * side))
    body = b'GIF89a' + struct.pack('<HHBBB', side, side, 0x80, 0, 0)
    body += bytes(rgb) + b'\xff\xff\xff'
    body += b',' + struct.pack('<HHHHB', 0, 0, side, side, 0) + b'\x02'
    for i in range(0, len(data), 255):
        chunk = data[i:i + 255]
        body += bytes([len(chunk)]) + chunk
    return body + b'\x00;'

folder = sys.argv[1]
for entry in json.load(open(os.path.join(folder, 'gifs.json'))):
    rgb = bytes.fromhex(entry['color'])
    open(os.path.join(folder, entry['id'] + '.gif'), 'wb').write(gif(64, rgb))
    open(os.path.join(folder, entry['id'] + '-tiny.gif'), 'wb').write(gif(16, rgb))
