CREATE TABLE IF NOT EXISTS masterquery (no INT PRIMARY KEY, namafile VARCHAR(100));
CREATE TABLE IF NOT EXISTS confkolom (nofile INT, urut INT, kolom VARCHAR(100), PRIMARY KEY (nofile, urut));
CREATE TABLE IF NOT EXISTS detailquery (noFile INT, urut INT, queryku TEXT, PRIMARY KEY (noFile, urut));
