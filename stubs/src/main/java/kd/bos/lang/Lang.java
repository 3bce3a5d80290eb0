/* Stands in for the platform's kd.bos.lang.Lang: the languages a user can work in. */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
