/*
 * Declares no members, so instances carry no fields at all.
 */
package mo.in.en.photofolder.aws.utils;

public class Empty {
}
