package org.objectweb.asm.tree;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;

/**
 * A node that represents a field or method. 字段或方法的节点
 */
public abstract class MemberNode {

    /**
     * The runtime visible annotations of this member. May be <tt>null</tt>.
     */
    /**
     * 此成员的运行时可见注释。 可能为空。
     */
    public List visibleAnnotations;

    /**
     * The runtime invisible annotations of this member. May be <tt>null</tt>.
     * 这个成员的运行时不可见注释。 可能为空。
     */
    public List invisibleAnnotations;

    /**
     * The non standard attributes of this member. May be <tt>null</tt>.
     */
    public List attrs;

    protected MemberNode() {
    }

    public AnnotationVisitor visitAnnotation(
            final String desc,
            final boolean visible)
    {
        AnnotationNode an = new AnnotationNode(desc);
        if (visible) {
            if (visibleAnnotations == null) {
                visibleAnnotations = new ArrayList(1);
            }
            visibleAnnotations.add(an);
        } else {
            if (invisibleAnnotations == null) {
                invisibleAnnotations = new ArrayList(1);
            }
            invisibleAnnotations.add(an);
        }
        return an;
    }

    public void visitAttribute(final Attribute attr) {
        if (attrs == null) {
            attrs = new ArrayList(1);
        }
        attrs.add(attr);
    }

    public void visitEnd() {
    }
}
