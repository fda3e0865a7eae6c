package com.talbeza.android.nflifebrowser.webkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * JavaScript実行可否判定ユーティリティ
 */
public class ArchitectureCheck{

	/**
	 * JavaScriptの実行可否を判定します
	 *
	 * @return true: 実行可, false 実行不可
	 */
	static public boolean canRunJavaScript() {

		// CPU情報を保持したファイル
		File cpuInfo = new File("/proc/cpuinfo");

		// Stays false when no line contains "ARMv".
		boolean ret = false;
		BufferedReader bufferedReader = null;

		// Any exception, such as a missing file or a line ending right after "ARMv", leaves the
		// result false.
		try {

			// CPU情報の各行を調べるためにbufferedReaderで読み込む
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(cpuInfo)));

			String line;
			// CPU情報の各行に繰り返し
			while ((line = bufferedReader.readLine()) != null) {
				// ARM Vn の判定
				if (line.contains("ARMv")) {
					// Only the single character after "ARMv" is read. For example, "ARMv7" gives
					// '7' and passes, while "ARMv6" fails.
					final int idx = line.indexOf("ARMv");
					// ARM version の取得
					final char version = line.charAt(idx+4);
					// バージョンが7以上であるかの判定
					if(version-'0'>=7){
						// ARM version 7以上の場合true
						ret = true;
					}
					// 最初に見つかったARM versionで判定を終える
					break;
				}
			}

		} catch (Exception e) {
			// 収集失敗した場合false

		} finally {
			// ファイルを閉じる
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e2) {
					// Do nothing
				}
			}

		}

		return ret;
	}

}
