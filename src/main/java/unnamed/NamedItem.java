package unnamed;

/**
 * 名字を取得できるアイテムのインタフェース
 */
public interface NamedItem {


	/**
	 * アイテムのユーザーフレンドリーな名前を取得する
	 * @return アイテムの名前
	 */
	String getName();
}
