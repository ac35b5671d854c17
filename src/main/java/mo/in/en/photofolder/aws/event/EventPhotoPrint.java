/*
 * Declares no members, so an instance carries nothing beyond its type.
 */
package mo.in.en.photofolder.aws.event;

public class EventPhotoPrint {
}
