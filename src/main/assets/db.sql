-- Placeholder content of db.sqlite: 30 days of 40 words (_id 1-1200). Made with
--   rm -f db.sqlite && sqlite3 db.sqlite < db.sql
PRAGMA user_version = 4;

CREATE TABLE tb_day (day INTEGER PRIMARY KEY, title TEXT, studied INTEGER DEFAULT 0);
CREATE TABLE tb_progress (day INTEGER, no INTEGER, complete INTEGER DEFAULT 0, saved INTEGER DEFAULT 0);
CREATE TABLE tb_word (_id INTEGER PRIMARY KEY, day INTEGER, no INTEGER, word TEXT, level INTEGER,
    type1 TEXT, meaning1 TEXT, type2 TEXT, meaning2 TEXT, type3 TEXT, meaning3 TEXT,
    ex_word1 TEXT, ex_meaning1 TEXT, ex_word2 TEXT, ex_meaning2 TEXT,
    ex_word3 TEXT, ex_meaning3 TEXT, ex_word4 TEXT, ex_meaning4 TEXT,
    sentence1 TEXT, sentence_m1 TEXT, sentence2 TEXT, sentence_m2 TEXT, sentence3 TEXT, sentence_m3 TEXT,
    pre1 TEXT, pre_m1 TEXT, pre2 TEXT, pre_m2 TEXT, pre3 TEXT, pre_m3 TEXT, pre4 TEXT, pre_m4 TEXT,
    reference1 TEXT, reference2 TEXT, reference3 TEXT);

WITH RECURSIVE d(day) AS (SELECT 1 UNION ALL SELECT day + 1 FROM d WHERE day < 30)
INSERT INTO tb_day (day, title, studied) SELECT day, 'Word set ' || day, 0 FROM d;

WITH RECURSIVE n(id) AS (SELECT 1 UNION ALL SELECT id + 1 FROM n WHERE id < 1200)
INSERT INTO tb_word
SELECT id, (id - 1) / 40 + 1, (id - 1) % 40 + 1, 'word' || id, id % 3 + 1,
    'n', '뜻 ' || id, 'v', '동사 뜻 ' || id, NULL, NULL,
    'word' || id || 's', '복수형 ' || id, NULL, NULL, NULL, NULL, NULL, NULL,
    'This is a sentence with word' || id || '.', '단어 ' || id || '의 예문입니다.',
    'Another sentence = word' || id || '.', '다른 예문 ' || id, NULL, NULL,
    'about word' || id, '단어 ' || id || '에 관하여', NULL, NULL, NULL, NULL, NULL, NULL,
    '참고 ' || id, NULL, NULL
FROM n;
