package unnamed;

/**
 * 简单对象转换器
 */
public interface Converter<In, Out> {
    /**
     * 对象转换器
     *
     * @param in 输入值
     * @return 输出值
     */
    Out apply(In in);
}
