/*
 * Stores a built walker's UUID under one fixed key on an item stack, reads it back as null when
 * the stack has no tag or no such entry, and turns either result into a tooltip line.
 */
package com.taltanix.striders.liw;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** Links item stacks to a built walker by its UUID. */
public final class WalkerLink {

  public static final String KEY = "linkedWalker";

  private WalkerLink() {}

  public static void setCustom(class_1799 stack, UUID walker) {
    // Linking again writes under the same key, so it replaces any earlier walker.
    stack.method_7948().method_25927(KEY, walker);
  }

  @Nullable public static UUID getCustom(class_1799 stack) {
    class_2487 tag = stack.method_7969();
    // A stack with no tag at all counts as unlinked, the same as a tag without the key.
    return tag == null ? null : read(tag);
  }

  @Nullable public static UUID read(class_2487 tag) {
    return tag.method_25928(KEY) ? tag.method_25926(KEY) : null;
  }

  /**
   * The linked line shows only the first eight characters of the UUID string, its first
   * hyphen-separated group, such as "123e4567".
   */
  public static void tooltip(@Nullable UUID walker, List<class_2561> lines) {
    if (walker == null)
      lines.add(
        class_2561.method_43471("taltanix_striders.link.none").method_27692(class_124.field_1080)
      );
    else
      lines.add(
        class_2561.method_43469("taltanix_striders.link.linked",
                          walker.toString().substring(0, 8)
        ).method_27694(s -> s.method_36139(0x878A8D))
      );
  }

  /** An item that can be linked to a walker. */
  public interface Linkable {
    void link(class_1799 stack, UUID walker);
    @Nullable UUID linked(class_1799 stack);
    class_2561 linkedMessage();
  }
}
