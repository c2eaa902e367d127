package br.com.calretec.integrity;

/**
 * Integrity check of the running code: a hooking framework (Xposed, LSPosed) loaded in this process.
 */
public class IntegrityChecker {

	private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge",
			"org.lsposed.lspd.core.Main"};

	public boolean isHooked() {
		for (String name : HOOK_CLASSES) {
			try {
				Class.forName(name, false, ClassLoader.getSystemClassLoader());
				return true;
			} catch (ClassNotFoundException e) {
				// not loaded
			}
		}
		return false;
	}
}
