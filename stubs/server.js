// Stand-in for the app's outside servers: apps.example API, Google geocode/static maps, flag images.
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const cityTimezones = require('city-timezones');

const apps = JSON.parse(fs.readFileSync(path.join(__dirname, 'apps.json'), 'utf8'));
const visits = new Map();

const crcTable = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});

function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}

function chunk(type, data) {
  const len = Buffer.alloc(4);
  len.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(crc32(body));
  return Buffer.concat([len, body, crc]);
}

function solidPng(width, height, [r, g, b]) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(width, 0);
  ihdr.writeUInt32BE(height, 4);
  ihdr.set([8, 2, 0, 0, 0], 8);
  const row = Buffer.alloc(1 + width * 3);
  for (let x = 0; x < width; x++) row.set([r, g, b], 1 + x * 3);
  const raw = Buffer.concat(Array(height).fill(row));
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

function send(res, status, type, body) {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(body, 'utf8');
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(buf);
}

const json = (res, obj) => send(res, 200, 'application/json; charset=UTF-8', JSON.stringify(obj));
const notFound = (res) => send(res, 404, 'text/plain', 'Not Found');

function geocode(address) {
  if (!address || !address.trim()) return { results: [], status: 'INVALID_REQUEST' };
  const [city, country = ''] = address.split(',').map((s) => s.trim());
  const found = city ? cityTimezones.lookupViaCity(city) : [];
  const largest = found.slice().sort((a, b) => b.pop - a.pop)[0];
  const hit = found.find((c) => c.country.toLowerCase() === country.toLowerCase()) || largest;
  if (!hit) return { results: [], status: 'ZERO_RESULTS' };
  return { results: [{ geometry: { location: { lat: Number(hit.lat), lng: Number(hit.lng) } } }], status: 'OK' };
}

function flagColour(code) {
  const a = code.charCodeAt(0) - 97;
  const b = code.charCodeAt(1) - 97;
  return [40 + ((a * 37 + b * 11) % 200), 40 + ((a * 13 + b * 53) % 200), 40 + ((a * 71 + b * 29) % 200)];
}

function handle(req, res) {
  const url = new URL(req.url, 'http://stand-in');
  const p = url.pathname;
  const q = url.searchParams;
  if (req.method !== 'GET' && req.method !== 'HEAD') return notFound(res);
  if (p === '/api_key.php') {
    return json(res, apps.filter((a) => a.id === q.get('id')));
  }
  if (p === '/app_visit_count.php') {
    const id = q.get('id') || '';
    visits.set(id, (visits.get(id) || 0) + 1);
    return send(res, 200, 'text/plain', String(visits.get(id)));
  }
  if (p === '/maps/api/geocode/json') {
    return json(res, geocode(q.get('address')));
  }
  if (p === '/maps/api/staticmap') {
    const m = /^(\d{1,4})x(\d{1,4})$/.exec(q.get('size') || '');
    const w = m && Number(m[1]);
    const h = m && Number(m[2]);
    if (!w || !h || w > 2048 || h > 2048) return send(res, 400, 'text/plain', 'Bad size');
    return send(res, 200, 'image/png', solidPng(w, h, [173, 216, 230]));
  }
  const flag = /^(?:\/example-user)?\/country-flags\/master\/png250px\/([A-Za-z]{2})\.png$/.exec(p);
  if (flag) {
    return send(res, 200, 'image/png', solidPng(250, 150, flagColour(flag[1].toLowerCase())));
  }
  return notFound(res);
}

const runDir = path.join(__dirname, '.run');
const tls = {
  key: fs.readFileSync(path.join(runDir, 'key.pem')),
  cert: fs.readFileSync(path.join(runDir, 'cert.pem')),
};
http.createServer(handle).listen(80, '127.0.0.1', () => console.log('http on 127.0.0.1:80'));
https.createServer(tls, handle).listen(443, '127.0.0.1', () => console.log('https on 127.0.0.1:443'));
