/* Stand-in for the valvadex agent's weaving: merges each @Weaving class into lettuce's class of the same name. */
package valvadex.agent;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

import static org.objectweb.asm.Opcodes.*;

public class Weaver implements ClassFileTransformer {
	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new Weaver());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> c, ProtectionDomain pd, byte[] buf) {
		try {
			List<URL> copies = Collections.list(loader.getResources(name + ".class"));
			if (copies.size() < 2)
				return null;
			ClassNode orig = null, weave = null;
			for (URL u : copies) {
				ClassNode n = new ClassNode();
				try (InputStream in = u.openStream()) {
					new ClassReader(in).accept(n, 0);
				}
				if (n.invisibleAnnotations != null && n.invisibleAnnotations.get(0).desc.equals("Lvalvadex/agent/api/weaving/Weaving;"))
					weave = n;
				else
					orig = n;
			}
			if (weave == null)
				return null;
			for (FieldNode f : weave.fields)
				if (orig.fields.stream().noneMatch(o -> o.name.equals(f.name)))
					orig.fields.add(f);
			for (MethodNode m : weave.methods) {
				if (m.name.startsWith("<"))
					continue;
				for (MethodNode o : orig.methods)
					if (o.name.equals(m.name) && o.desc.equals(m.desc))
						callOrigin(orig.name, o, m);
				orig.methods.add(m);
			}
			ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			orig.accept(w);
			return w.toByteArray();
		} catch (Throwable t) {
			return null;
		}
	}

	private static void callOrigin(String owner, MethodNode o, MethodNode m) {
		o.name += "$origin";
		boolean isStatic = (m.access & ACC_STATIC) != 0;
		for (AbstractInsnNode i : m.instructions.toArray()) {
			if (!(i instanceof MethodInsnNode && ((MethodInsnNode) i).owner.equals("valvadex/agent/api/weaving/OriginMethod")))
				continue;
			InsnList call = new InsnList();
			int slot = 0;
			if (!isStatic)
				call.add(new VarInsnNode(ALOAD, slot++));
			for (Type t : Type.getArgumentTypes(m.desc)) {
				call.add(new VarInsnNode(t.getOpcode(ILOAD), slot));
				slot += t.getSize();
			}
			call.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, owner, o.name, o.desc, false));
			if (Type.getReturnType(m.desc) == Type.VOID_TYPE)
				call.add(new InsnNode(ACONST_NULL));
			m.instructions.insert(i, call);
			m.instructions.remove(i);
		}
	}
}
