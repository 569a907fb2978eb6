#!/usr/bin/env python3
"""Stand-in for the school's web API, which can't be had here.

Serves the app's three calls from a JSON data file that it reads at start:
  GET /session_update                                -> the school's current session
  GET /student_fee?student_session_id=S[&session_id=N] -> that student session's fees, previous-session
      balances, route and hostel fares and miscellaneous charges; {} when N names another session

Run: python3 stubs/school_api.py [--port 8000] [--data stubs/school_data.json]
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse


def make_handler(data):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            query = {key: values[0] for key, values in parse_qs(url.query).items()}
            if url.path == "/session_update":
                self.answer(200, {"session_info": [{"update_session": data["session_id"]}]})
            elif url.path == "/student_fee":
                student = data["student_sessions"].get(query.get("student_session_id", ""))
                if student is None:
                    self.answer(404, {"error": "no such student session"})
                elif query.get("session_id", student["session_id"]) != student["session_id"]:
                    self.answer(200, {})
                else:
                    self.answer(200, student)
            else:
                self.answer(404, {"error": "no such call"})

        def answer(self, status, body):
            raw = json.dumps(body).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(raw)))
            self.end_headers()
            self.wfile.write(raw)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--data", default=str(Path(__file__).with_name("school_data.json")))
    args = parser.parse_args()
    data = json.loads(Path(args.data).read_text())
    server = ThreadingHTTPServer((args.host, args.port), make_handler(data))
    print(f"school API stub on http://{args.host}:{args.port}/ serving {args.data}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
