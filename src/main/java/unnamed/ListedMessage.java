/*
 * Holds a list of Item and an optional int with a presence bit, plus the unknown fields kept from
 * input. Instances come from the parsing constructor or from Builder.buildPartial, and Builder
 * merges other messages or parsed streams into itself. Size and initialization results are cached
 * in fields that start at -1. A message's items list is kept unmodifiable, so builders may share
 * it.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListedMessage extends hh0 implements d91 {
	
	public static d0 PARSER = new d0() {
		@Override
		public final Object a(bp input, ba0 extensionRegistry) throws tp0 {
			return new ListedMessage(input, extensionRegistry);
		}
	};
	public final li unknownFields;
	public List<Item> items;
	public int optionalInt;
	/**
	 * Bit value 1 records that optionalInt is present; e() and f() include optionalInt only when
	 * this bit is set.
	 */
	public int bitField0;
	public byte memoizedIsInitialized = -1;
	public int memoizedSerializedSize = -1;
	public static final ListedMessage DEFAULT_INSTANCE;
	
	static {
		// The no-arg constructor sets only unknownFields, so the defaults for items and
		// optionalInt are filled in here.
		DEFAULT_INSTANCE = new ListedMessage();
		DEFAULT_INSTANCE.items = Collections.emptyList();
		DEFAULT_INSTANCE.optionalInt = -1;
	}

	public static Builder newBuilderFrom(ListedMessage message) {
		Builder builder = new Builder();
		builder.mergeFromMessage(message);
		return builder;
	}

	public ListedMessage(hh0.b builder) {
		super(builder);
		this.unknownFields = builder.b_3;
	}
	
	@Override
	public final int e() {
		int size = this.memoizedSerializedSize;
		if (size != -1) {
			return size;
		} else {
			int listSum = 0;

			int index;
			for (index = 0; index < this.items.size(); ++index) {
				listSum += cp.e(1, this.items.get(index));
			}

			int result = listSum;
			if ((this.bitField0 & 1) == 1) {
				result = listSum + cp.c(2, this.optionalInt);
			}

			this.memoizedSerializedSize = result + this.unknownFields.size();
			return this.memoizedSerializedSize;
		}
	}

	@Override
	public final void f(cp output) throws IOException {
		// Computes and caches the size before writing. Items then go out in list order under 1,
		// optionalInt under 2 only if present, and the unknown fields last.
		this.e();

		for (int index = 0; index < this.items.size(); ++index) {
			output.q(1, this.items.get(index));
		}

		if ((this.bitField0 & 1) == 1) {
			output.o(2, this.optionalInt);
		}

		output.t(this.unknownFields);
	}

	@Override
	public final boolean h() {
		byte isInit = this.memoizedIsInitialized;
		if (isInit == 1) {
			return true;
		} else if (isInit == 0) {
			return false;
		} else {
			for (int index = 0; index < this.items.size(); ++index) {
				if (!this.items.get(index).h()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}

			this.memoizedIsInitialized = 1;
			return true;
		}
	}
	
	public ListedMessage() {
		this.unknownFields = li.b;
	}
	
	public ListedMessage(bp input, ba0 extensionRegistry) throws tp0 {
		this.items = Collections.emptyList();
		this.optionalInt = -1;
		li.b unknownFieldsOutput = new li.b();
		cp unknownFieldsStream = cp.k(unknownFieldsOutput, 1);

		boolean done = false;
		// bit 1: items holds a mutable list owned by this parse
		int mutableBits = 0;
		try {
			while (!done) {
				int readTag = input.o();
				// Tag 0 stops parsing. Any tag other than 10 or 16 goes to input.r with the
				// unknown-fields stream, and parsing stops when that call returns false.
				if (readTag != 0) {
					if (readTag == 10) {
						if ((mutableBits & 1) != 1) {
							this.items = new ArrayList<>();
							mutableBits |= 1;
						}

						this.items.add(input.h(Item.PARSER, extensionRegistry));
						continue;
					}

					if (readTag == 16) {
						this.bitField0 |= 1;
						this.optionalInt = input.l();
						continue;
					}

					if (input.r(readTag, unknownFieldsStream)) {
						continue;
					}
				}

				done = true;
			}
		} catch (tp0 e) {
			e.b = this;
			throw e;
		} catch (IOException e) {
			tp0 wrapped = new tp0(e.getMessage());
			wrapped.b = this;
			throw wrapped;
		} finally {
			// Runs on both success and failure, so items ends unmodifiable and the unknown fields
			// are stored either way.
			if ((mutableBits & 1) == 1) {
				this.items = Collections.unmodifiableList(this.items);
			}

			try {
				unknownFieldsStream.j();
			} catch (IOException e) {
			} finally {
				this.unknownFields = unknownFieldsOutput.i();
			}
		}
	}
	
	/**
	 * In bitField0, 1 means items is a list this builder owns and may append to, and 2 means
	 * optionalInt was set; buildPartial maps bit 2 to the message's bit 1.
	 */
	public static final class Builder extends hh0.b implements d91 {
		public List<Item> items = Collections.emptyList();
		public int optionalInt = -1;
		public int bitField0;
		
		@Override
		public final c91 a() {
			ListedMessage message = this.buildPartial();
			if (!message.h()) {
				throw new ko2();
			} else {
				return message;
			}
		}
		
		@Override
		public final Object clone() throws CloneNotSupportedException {
			Builder builder = new Builder();
			// buildPartial freezes this builder's list, so the copy can share it, and each builder
			// copies the list before its next append.
			builder.mergeFromMessage(this.buildPartial());
			return builder;
		}
		
		@Override
		public final hh0.b k_3() {
			Builder builder = new Builder();
			builder.mergeFromMessage(this.buildPartial());
			return builder;
		}
		
		public final ListedMessage buildPartial() {
			ListedMessage result = new ListedMessage(this);
			int builderBit0 = this.bitField0;
			int messageBit0 = 1;
			// With builder bits 3, items is frozen, bitField0 drops to 2, and the message gets bit
			// 1; with bits 1 the message gets 0, though optionalInt is copied either way.
			if ((builderBit0 & 1) == 1) {
				this.items = Collections.unmodifiableList(this.items);
				this.bitField0 &= ~1;
			}

			result.items = this.items;
			if ((builderBit0 & 2) != 2) {
				messageBit0 = 0;
			}

			result.optionalInt = this.optionalInt;
			result.bitField0 = messageBit0;
			return result;
		}
		
		public final Builder mergeFromStream(bp codedInputStream, ba0 extensionRegistryLite) throws IOException {
			ListedMessage unfinishedMessage = null;

			try {
				ListedMessage msg = new ListedMessage(codedInputStream, extensionRegistryLite);
				this.mergeFromMessage(msg);
			} catch (tp0 e) {
				// The partial message carried by the tp0 is merged in the finally block before the
				// exception propagates, so fields read before the error stay in this builder.
				unfinishedMessage = (ListedMessage) e.b;
				throw e;
			} finally {
				if (unfinishedMessage != null) {
					this.mergeFromMessage(unfinishedMessage);
				}
			}

			return this;
		}
		
		public final Builder mergeFromMessage(ListedMessage message) {
			if (message == ListedMessage.DEFAULT_INSTANCE) {
				return this;
			} else {
				int messageBit0;
				// An empty builder list adopts the message's list. Otherwise an unowned list is
				// first copied, so [a] plus [b, c] becomes a new [a, b, c]. A present optionalInt
				// overwrites this builder's value.
				if (!message.items.isEmpty()) {
					if (this.items.isEmpty()) {
						this.items = message.items;
						this.bitField0 &= ~1;
					} else {
						if ((this.bitField0 & 1) != 1) {
							this.items = new ArrayList<>(this.items);
							this.bitField0 |= 1;
						}

						this.items.addAll(message.items);
					}
				}

				messageBit0 = 1;
				if ((message.bitField0 & 1) != 1) {
					messageBit0 = 0;
				}

				if (messageBit0 != 0) {
					this.bitField0 |= 2;
					this.optionalInt = message.optionalInt;
				}

				this.b_3 = this.b_3.c(message.unknownFields);
				return this;
			}
		}
		
		@Override
		public final c91.a L(bp input, ba0 extensionRegistry) throws IOException {
			return this.mergeFromStream(input, extensionRegistry);
		}
		
		@Override
		public final a0.a j_2(bp input, ba0 extensionRegistry) throws IOException {
			return this.mergeFromStream(input, extensionRegistry);
		}
		
		@Override
		public final hh0.b m(hh0 message) {
			return this.mergeFromMessage((ListedMessage) message);
		}
	}
	
	@Override
	public final c91.a d() {
		return newBuilderFrom(this);
	}
	
	@Override
	public final c91.a g() {
		return new Builder();
	}
	
	public final Builder newBuilder() {
		return newBuilderFrom(this);
	}
}
