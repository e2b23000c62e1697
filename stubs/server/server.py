#!/usr/bin/env python3
# Stands in for the app's servers, routed by Host header: the school backend (school-server.example,
# /api05/... and /pic01/...), the Kavenegar SMS gateway (api.kavenegar.com over HTTPS, with an outbox)
# and the users backend of Main22Activity (app-backend.example). Data lives in memory, loaded from seed.json.
# Usage: python3 server.py [cert.pem key.pem]   (run from the repo root by stubs/server.sh)
import base64, datetime, json, os, random, re, ssl, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
lock = threading.Lock()
db, outbox = {}, []


def reset():
    global db
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        db = json.load(f)
    outbox.clear()
    return {'result': 1}


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def by(table, **kw):
    return [r for r in db[table] if all(r.get(k) == v for k, v in kw.items())]


def one(table, **kw):
    return next(iter(by(table, **kw)), None)


def new_id(table):
    return max([r['id'] for r in db[table]] + [0]) + 1


def avg(xs):
    return sum(xs) / len(xs) if xs else None


def scores(st, lesson=None):
    les = {e['id']: e['lessonID'] for e in db['exams']}
    return [r['score'] for r in db['exr'] if r['studentID'] == st and lesson in (None, les.get(r['examID']))]


def higher(mine, others):  # how many of others are above mine
    return sum(1 for o in others if o is not None and mine is not None and o > mine)


def person(u):  # a chat partner (teacher or student) as senders/receivers want it
    t = one('teachers', id=u)
    if t:
        return {'username': u, 'firstName': t['firstName'], 'lastName': t['lastName'], 'device': t['device'], 'pakage': t['pakage']}
    s = one('students', userName=u)
    return s and {'username': u, 'firstName': s['firstName'], 'lastName': s['lastName'], 'device': s['device'], 'pakage': 'ir.cyleto.samstudent'}


def profile(s):
    c = one('classes', id=s['classroomID'])
    sc = one('schools', id=c['schoolID'])
    keys = ('userName', 'passWord', 'firstName', 'lastName', 'studentCode', 'classroomID', 'address', 'phone', 'healthy')
    return dict({k: s[k] for k in keys}, schoolID=sc['id'], schoolName=sc['schoolName'], clName=c['clName'])


# ---- school backend (/api05/) ----

def login(q, b):  # E1
    s = one('students', userName=q.get('u', ''), passWord=q.get('p', ''))
    if s:
        s['device'] = q.get('d', '')
    return {'student': [profile(s)] if s else []}


def newpassreq(q, b):  # E2
    r = q.get('r', '')
    s = r and next((s for s in db['students'] if r in (s['userName'], s['phone'])), None)
    if not s:
        return {'user': []}
    p = '%05d' % random.randrange(100000)
    if len(s['phone']) == 11:  # only a code the SMS can carry replaces the password
        s['passWord'] = p
    return {'user': [{'userName': s['userName'], 'phone': s['phone']}], 'pass': p}


def changepass(q, b):  # E4
    s = one('students', userName=q.get('u'), passWord=q.get('op'))
    if s:
        s['passWord'] = q.get('np', '')
    return {'i': 1 if s else 0}


def student_post(q, b):  # E5
    s = isinstance(b, dict) and one('students', userName=b.get('username'), passWord=b.get('pass'))
    if s:
        s.update({k: b[k] for k in ('address', 'phone', 'healthy') if k in b})
    return {'result': 1 if s else 0}


def schedule(q, b):  # E6
    cl, st = int(q['cl_id']), q['st']
    c = one('classes', id=cl)
    sc = one('schools', id=c['schoolID'])
    lessons = by('lessons', classID=cl)
    lids = {l['lessonID'] for l in lessons}
    mates = [s['userName'] for s in by('students', classroomID=cl)]
    exams = [e for e in db['exams'] if e['lessonID'] in lids]
    eids = {e['id'] for e in exams}
    hms = [h for h in db['hms'] if h['lessonID'] in lids]
    les = []
    for l in lessons:
        t = one('teachers', id=l['teacherID'])
        row = {'lessonID': l['lessonID'], 'lessonName': l['lessonName'], 'teacherID': t['id'],
               'tlName': t['lastName'], 'tfName': t['firstName'], 'device': t['device']}
        mine = avg(scores(st, l['lessonID']))
        if mine is not None:
            row.update({'avg': round(mine), '0': higher(mine, [avg(scores(m, l['lessonID'])) for m in mates])})
        les.append(row)
    exr = []
    for r in db['exr']:
        if r['studentID'] == st and r['examID'] in eids:
            all_ = [x['score'] for x in by('exr', examID=r['examID'])]
            exr.append(dict(r, **{'0': higher(r['score'], all_), '1': avg(all_)}))
    averages = {m: avg(scores(m)) for m in mates}
    tops = sorted((m for m in mates if averages[m] is not None), key=lambda m: -averages[m])[:3]
    direct = [m for m in db['messages'] if 'channel' not in m]
    senders = list(dict.fromkeys(m['sender'] for m in direct if m['receiver'] == st))
    receivers = list(dict.fromkeys(m['receiver'] for m in direct if m['sender'] == st))
    return {
        'schedule': [s for s in db['schedule'] if s['lessonID'] in lids],
        'lessons': les, 'exams': exams, 'exr': exr, 'hms': hms,
        'hmr': [h for h in db['hmr'] if h['studentID'] == st],
        'discipline': by('discipline', studentID=st),
        'school': [dict({k: v for k, v in sc.items() if k != 'officers'},
                        stCount=sum(1 for s in db['students'] if one('classes', id=s['classroomID'])['schoolID'] == sc['id']))],
        'officers': sc['officers'],
        'tops': [{'studentID': m, 'firstName': person(m)['firstName'], 'lastName': person(m)['lastName'],
                  'avg': round(averages[m])} for m in tops],
        'news': by('news', schoolID=sc['id']),
        'finals': by('finals', classID=cl),
        'invoices': by('invoices', studentID=st),
        'senders': [person(u) for u in senders if person(u)],
        'receivers': [person(u) for u in receivers if person(u)],
        'channels': [{'id': h['id'], 'chName': h['chName']} for h in db['channels']
                     if h['schoolID'] == sc['id'] and h['classID'] in (0, cl)],
        'clCount': len(by('classes', schoolID=sc['id'])),
        'clstNum': len(mates),
        'rate': 1 + higher(averages.get(st), averages.values()) if averages.get(st) is not None else 0,
        'newmessages': sum(1 for m in direct if m['receiver'] == st and m['statuse'] == 0),
    }


def news(q, b):  # E7
    n = one('news', id=q.get('i'))
    return {'news': [{'descripte': n['descripte'], 'picCount': n['picCount']}] if n else []}


def conversation(i1, i2):  # a channel's messages (i2 == '0') or a direct pair's, oldest first
    if i2 == '0':
        ms = [m for m in db['messages'] if str(m.get('channel')) == i1]
    else:
        ms = [m for m in db['messages'] if (m.get('sender'), m.get('receiver')) in ((i1, i2), (i2, i1))]
    return sorted(ms, key=lambda m: (m['sendDate'], m['id']))


def message(q, b):  # E8; reading marks the partner's messages seen
    ms = conversation(q.get('i1'), q.get('i2'))
    for m in ms:
        if m.get('sender') == q.get('i2') and m.get('receiver') == q.get('i1'):
            m['statuse'] = 1
    return {'messages': ms}


def post_message(q, b):  # E9 / E9b
    if not (isinstance(b, dict) and person(b.get('sender')) and person(b.get('receiver')) and b.get('message')):
        return {'id': 0}
    m = {'id': new_id('messages'), 'sender': b['sender'], 'receiver': b['receiver'], 'message': b['message'],
         'fileType': b.get('fileType', ''), 'sendDate': now(), 'statuse': 0}
    db['messages'].append(m)
    return {'id': m['id']}


def chatbrief(q, b):  # E10
    ms = conversation(q.get('i1'), q.get('i2'))
    unread = sum(1 for m in ms if m.get('sender') == q.get('i2') and m.get('receiver') == q.get('i1') and m['statuse'] == 0)
    return {'last': ms[-1]['message'] if ms else None, 'unreads': unread}


def deletechat(q, b):  # E11
    gone = conversation(q.get('i'), q.get('p'))
    db['messages'] = [m for m in db['messages'] if m not in gone]
    return {'result': len(gone)}


def deletemessage(q, b):  # E12
    u = q.get('u')
    gone = [m for m in db['messages'] if str(m['id']) == q.get('i') and u in (m.get('sender'), m.get('receiver'))]
    db['messages'] = [m for m in db['messages'] if m not in gone]
    return {'result': len(gone)}


def onlinehm(st, mid):  # E13
    m = one('messages', id=int(mid), fileType='hm')
    h = m and one('hms', id=m['homeworkID'])
    if not h:
        return {}
    return {'id': h['id'], 'lessonID': h['lessonID'], 'result': len(by('onlinehm', studentID=st, homeworkID=h['id']))}


def post_onlinehm(q, b):  # E14; the pictures are kept decoded, in memory
    r = dict(b, id=new_id('onlinehm'), files=[base64.b64decode(f['file']) for f in b.get('files', [])])
    db['onlinehm'].append(r)
    return {'id': r['id']}


def transaction(q, b):  # E15
    inv = one('invoices', id=b.get('invoiceID'), studentID=b.get('studentID'))
    if inv and not inv['statuse']:
        inv.update(statuse=1, refID=b.get('refID', ''), payDate=now())
    return {'result': 1 if inv else 0}


API = {'student/login.php': login, 'public/newpassreq.php': newpassreq, 'public/changepass.php': changepass,
       'student/post/student.php': student_post, 'student/schedule.php': schedule, 'public/news.php': news,
       'public/message.php': message, 'public/post/message': post_message, 'public/post/message.php': post_message,
       'public/chatbrief.php': chatbrief, 'public/deletechat.php': deletechat,
       'public/deletemessage.php': deletemessage, 'student/post/onlinehm': post_onlinehm,
       'student/post/transaction.php': transaction}


# ---- pictures (/pic01/): solid-colour PNGs, coloured by name; channel documents as small PDFs ----

def png(name, size=48):
    rgb = zlib.crc32(name.encode()).to_bytes(4, 'big')[:3]
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + rgb * size) * size)) + chunk(b'IEND', b''))


def pdf(name):
    text = b'BT /F1 18 Tf 20 40 Td (%s) Tj ET' % name.encode()
    objs = [b'<</Type/Catalog/Pages 2 0 R>>', b'<</Type/Pages/Kids[3 0 R]/Count 1>>',
            b'<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>',
            b'<</Length %d>>stream\n%s\nendstream' % (len(text), text), b'<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>']
    out, offs = b'%PDF-1.4\n', []
    for i, o in enumerate(objs, 1):
        offs.append(len(out))
        out += b'%d 0 obj\n%s\nendobj\n' % (i, o)
    xref = b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + b''.join(b'%010d 00000 n \n' % o for o in offs)
    return out + xref + b'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, len(out))


def picture(path):
    m = re.fullmatch(r'(users|schools|lessons)/([^/]+)\.jpg', path)
    if m:
        kind, name = m.groups()
        known = {'users': [s['userName'] for s in db['students']] + [t['id'] for t in db['teachers']]
                 + [o['id'] for sc in db['schools'] for o in sc['officers']],
                 'schools': [str(s['id']) for s in db['schools']], 'lessons': [str(l['lessonID']) for l in db['lessons']]}
        return name in known[kind] and (png(path), 'image/png')
    m = re.fullmatch(r'news/(\d+)/([^/]+)\((\d+)\)\.jpg', path)
    if m:
        n = one('news', schoolID=int(m[1]), id=m[2])
        return n and 1 <= int(m[3]) <= n['picCount'] and (png(path), 'image/png')
    m = re.fullmatch(r'channel/([^/]+)', path)
    if m and one('messages', file=m[1]):
        return (pdf(m[1]), 'application/pdf') if m[1].endswith('.pdf') else (png(path), 'image/png')


# ---- routing ----

def dispatch(host, path, q, body):
    try:
        b = json.loads(body or b'{}')
    except ValueError:
        b = {}
    if host == 'school-server.example':
        if path.startswith('/api05/'):
            m = re.fullmatch(r'student/onlinehm/([^/]+)/(\d+)/(\d+)', path[7:])
            if m:
                return onlinehm(m[1], m[2])
            f = API.get(path[7:])
            return f and f(q, b)
        if path.startswith('/pic01/'):
            return picture(path[7:])
        if path == '/stub/reset':
            return reset()
    if host == 'api.kavenegar.com':
        if re.fullmatch(r'/v1/[^/]+/verify/lookup\.json', path):
            sms = {'messageid': len(outbox) + 1, 'receptor': q.get('receptor'), 'token': q.get('token'),
                   'template': q.get('template'), 'date': now()}
            outbox.append(sms)
            print('SMS', json.dumps(sms, ensure_ascii=False), flush=True)
            return {'return': {'status': 200, 'message': 'تایید شد'}, 'entries': [sms]}
        if path == '/outbox':
            return outbox
    if host == 'app-backend.example':
        if path == '/logi.php':  # id = how many users at most
            return {'users': db['users'][:int(q.get('id') or len(db['users']))]}
        if path == '/post.php':
            found = [u for u in db['users'] if b.get('str', '') in u['username']]
            return {'seed': b.get('seed'), 'str': b.get('str'), 'count': len(found), 'users': found}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        if 'form-urlencoded' in (self.headers.get('Content-Type') or ''):  # a POST's form fields, as PHP's $_REQUEST
            q.update({k: v[0] for k, v in parse_qs(body.decode(), keep_blank_values=True).items()})
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        with lock:
            r = dispatch(host, unquote(u.path), q, body)
        if not r and r not in ({}, []):
            data, ctype, status = b'not found', 'text/plain', 404
        elif isinstance(r, tuple):
            (data, ctype), status = r, 200
        else:
            data, ctype, status = json.dumps(r, ensure_ascii=False).encode(), 'application/json; charset=utf-8', 200
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.send_header('Cache-Control', 'no-store')
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET


if __name__ == '__main__':
    reset()
    cert, key = sys.argv[1:3] if len(sys.argv) > 2 else ('target/stub-certs/cert.pem', 'target/stub-certs/key.pem')
    http, https = ThreadingHTTPServer(('127.0.0.1', 80), Handler), ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print('stub server ready on 127.0.0.1:80 and :443', flush=True)
    http.serve_forever()
