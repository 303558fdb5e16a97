// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.base;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long id;

	protected abstract boolean isCorrect();

	public static boolean isCorrect(BaseModel data) {
		return data != null && data.isCorrect();
	}
}
