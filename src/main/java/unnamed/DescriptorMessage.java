/*
 * Holds four repeated fields, two integer lists and two element lists, in a generated-message
 * class with one shared default instance. Static helpers change a given message's lists. Before
 * adding or removing, each helper checks whether the current list may be changed and, if not,
 * swaps in the result of p or q, so the write lands in the field's own list. Getters return the
 * live lists and their counts, and r answers the numbered operations the base class asks for.
 */
package unnamed;

import java.util.List;

public final class DescriptorMessage extends GeneratedMessage implements MessageOrBuilder {
    private static final DescriptorMessage DEFAULT_INSTANCE;
    /**
     * Numbers and flags start as the shared IntArrayList.v, and the clear helpers set them back to
     * it, so the mutable check decides whether that list may be written before any add.
     */
    private ProtoList numbers = IntArrayList.v;
    private ProtoList flags = IntArrayList.v;
    private ProtoElementList items = EmptyElementList.EMPTY;
    private ProtoElementList tags = EmptyElementList.EMPTY;

    static {
        DescriptorMessage defaultInstance = new DescriptorMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // DEFAULT_INSTANCE is assigned before k receives the class and the instance, so the field
        // is already set when that call runs.
        GeneratedMessage.k(DescriptorMessage.class, defaultInstance);
    }

    public static void addAllNumbers(DescriptorMessage descriptorMessage, Iterable iterable) {
        ProtoList protoList = descriptorMessage.numbers;
        if (!((ProtoListBase) protoList).mutable) {
            // Reassigning the field before the add makes the next line write into the replacement
            // list, not into the one read just above.
            descriptorMessage.numbers = GeneratedMessage.p(protoList);
        }
        ListHelpers.addAll(iterable, descriptorMessage.numbers);
    }

    public static void clearNumbers(DescriptorMessage descriptorMessage) {
        descriptorMessage.numbers = IntArrayList.v;
    }

    public static void addAllFlags(DescriptorMessage descriptorMessage, Iterable iterable) {
        ProtoList protoList = descriptorMessage.flags;
        // Flags follow the same rule as numbers: the field is replaced first whenever the current
        // list is not mutable.
        if (!((ProtoListBase) protoList).mutable) {
            descriptorMessage.flags = GeneratedMessage.p(protoList);
        }
        ListHelpers.addAll(iterable, descriptorMessage.flags);
    }

    public static void clearFlags(DescriptorMessage descriptorMessage) {
        descriptorMessage.flags = IntArrayList.v;
    }

    public static void addAllItems(DescriptorMessage descriptorMessage, Iterable iterable) {
        // Element lists use isModifiable instead of the mutable field, with q in place of p, but
        // the order of check, replace, then add is the same.
        if (!descriptorMessage.items.isModifiable()) {
            descriptorMessage.items = GeneratedMessage.q(descriptorMessage.items);
        }
        ListHelpers.addAll(iterable, descriptorMessage.items);
    }

    public static void addAllTags(DescriptorMessage descriptorMessage, Iterable iterable) {
        if (!descriptorMessage.tags.isModifiable()) {
            descriptorMessage.tags = GeneratedMessage.q(descriptorMessage.tags);
        }
        ListHelpers.addAll(iterable, descriptorMessage.tags);
    }

    // Answers the generated-message operation selected by the given index.
    @Override // unnamed.GeneratedMessage
    public final Object r(int i) {
        // Indices are shifted by one. r(1) gives the byte 1, r(3) the message info, r(4) a new
        // empty message, r(5) a new builder and r(6) the default instance, while r(2) or any other
        // value gives null.
        int methodIndex = i - 1;
        if (methodIndex == 0) {
            return (byte) 1;
        }
        if (methodIndex == 2) {
            // The two message classes passed here are the same classes that getItem and getTag
            // cast their elements to.
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ItemMessage.class, "", TagMessage.class});
        }
        if (methodIndex == 3) {
            return new DescriptorMessage();
        }
        if (methodIndex == 4) {
            return new Builder(null);
        }
        if (methodIndex != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public final int getFlagsCount() {
        // Reads u after casting to IntArrayList, so flags must hold an IntArrayList at this point;
        // getNumbersCount relies on the same for numbers.
        return ((IntArrayList) this.flags).u;
    }

    public final List getFlagsList() {
        return this.flags;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final List getItemsList() {
        return this.items;
    }

    public final int getNumbersCount() {
        return ((IntArrayList) this.numbers).u;
    }

    public final List getNumbersList() {
        return this.numbers;
    }

    public final int getTagsCount() {
        return this.tags.size();
    }

    public final List getTagsList() {
        return this.tags;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.m();
    }

    public static DescriptorMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DescriptorMessage getDefaultInstance() {
        // Returns the same object as defaultInstance; both read the field that the static block
        // sets once.
        return DEFAULT_INSTANCE;
    }

    public final ItemMessage getItem(int i) {
        return (ItemMessage) this.items.get(i);
    }

    public final TagMessage getTag(int i) {
        return (TagMessage) this.tags.get(i);
    }

    public static void removeItem(DescriptorMessage descriptorMessage, int i) {
        ProtoElementList protoElementList = descriptorMessage.items;
        // Uses the same check as addAllItems, so removing from a message whose items are not
        // modifiable first replaces the field and then removes from the replacement.
        if (!protoElementList.isModifiable()) {
            descriptorMessage.items = GeneratedMessage.q(protoElementList);
        }
        descriptorMessage.items.remove(i);
    }

    public static void removeTag(DescriptorMessage descriptorMessage, int i) {
        ProtoElementList protoElementList = descriptorMessage.tags;
        if (!protoElementList.isModifiable()) {
            descriptorMessage.tags = GeneratedMessage.q(protoElementList);
        }
        descriptorMessage.tags.remove(i);
    }
}
