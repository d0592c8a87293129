package cn.brivenor.entity.base;

/**
 * 存储为 code 的枚举
 */
public interface BaseEnum {

    /**
     * Select fills only primitive and String fields, so an enum-typed field stays null when read.
     */
    int getCode();

    String getDesc();
}
