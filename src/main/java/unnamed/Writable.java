package unnamed;

/**
 * 기록 가능한 객체를 나타낸다.
 */
public interface Writable {
    /**
     * Writable의 가로길이를 얻는다.
     *
     * @return Writable의 가로 길이
     */
    int getWidth();

    /**
     * Writable의 세로길이를 얻는다.
     *
     * @return Writable의 세로 길이
     */
    int getHeight();

    /**
     * 물건을 기록한다.
     */
    void write(BaseException bse) throws BaseException;
}
