// Stand-in for taobe.tec.jcc's JChineseConvertor (simplified/traditional Chinese converter): hands the
// work on to the opencc4j library.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

	private static JChineseConvertor instance;

	/**
	 * The declared IOException is never thrown in this stub.
	 */
	public static synchronized JChineseConvertor getInstance() throws IOException {
		if (instance == null) {
			instance = new JChineseConvertor();
		}
		return instance;
	}

	/** 简体转繁体 */
	public String s2t(String text) {
		return ZhConverterUtil.toTraditional(text);
	}
}
