package jp.co.milarix.backup;

import android.os.SystemClock;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's wall clock for the start command. Robolectric moves only SystemClock when the time passes
 * (wait:, alarm); the app's code also reads System.currentTimeMillis(), new Date(), Calendar.getInstance(),
 * new GregorianCalendar() and Time.setToNow(), which give the machine's time. A class transformer (a Java
 * agent, through byte-buddy-agent) makes those calls of the built classes (target/classes: the app, the
 * libraries and the stand-ins) and of zip4j (which dates the entries of the app's archives) read this clock:
 * the machine's time, plus the time that the steps let pass, from the date that -Dclock=yyyy-MM-ddTHH:mm gives
 * (the machine's date by default).
 */
public final class PhoneClock {

    private static final String SELF = "jp/co/milarix/backup/PhoneClock";
    /** How far the phone's clock is ahead of the machine's, besides the time passed since the start (SystemClock's). */
    private static long offset;
    private static long start;
    private static boolean installed;

    private PhoneClock() {
    }

    /** The phone's time now, in milliseconds since 1970. */
    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset + SystemClock.elapsedRealtime() - start;
    }

    /** The calendar set to the phone's time. */
    public static java.util.Calendar set(java.util.Calendar calendar) {
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    /** Sets the clock (its date from -Dclock, else the machine's) and has the built classes read it. */
    public static void install() throws Exception {
        start = SystemClock.elapsedRealtime();
        String clock = System.getProperty("clock", "");
        offset = clock.isEmpty() ? 0 : java.time.LocalDateTime.parse(clock).atZone(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli() - System.currentTimeMillis();
        if (installed) {
            return;
        }
        installed = true;
        final File classes = new File(System.getProperty("basedir", "."), "target/classes");
        final ClassLoader sandbox = PhoneClock.class.getClassLoader();
        Instrumentation inst = ByteBuddyAgent.install();
        ClassFileTransformer transformer = new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != sandbox || name == null || !phone(classes, name)) {
                    return null;
                }
                try {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
                    reader.accept(new Rewriter(writer, reader.getSuperName()), 0);
                    return writer.toByteArray();
                } catch (RuntimeException e) {
                    System.out.println("== the phone's clock is not read by " + name + ": " + e);
                    return null;
                }
            }
        };
        inst.addTransformer(transformer, true);
        // the built classes loaded already (the application and what it started)
        List<Class<?>> loaded = new ArrayList<>();
        for (Class<?> c : inst.getAllLoadedClasses()) {
            if (c.getClassLoader() == sandbox && inst.isModifiableClass(c) && phone(classes, c.getName().replace('.', '/'))) {
                loaded.add(c);
            }
        }
        inst.retransformClasses(loaded.toArray(new Class<?>[0]));
    }

    /** Whether the class (its internal name) reads the phone's clock: a built class, or one of zip4j. */
    private static boolean phone(File classes, String name) {
        return new File(classes, name + ".class").isFile() || name.startsWith("net/lingala/zip4j/");
    }

    /** Rewrites each read of the machine's clock into a read of the phone's. */
    private static final class Rewriter extends ClassVisitor {
        private final String superName;

        Rewriter(ClassVisitor next, String superName) {
            super(Opcodes.ASM9, next);
            this.superName = superName;
        }

        @Override
        public MethodVisitor visitMethod(int access, final String method, String desc, String signature, String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, desc, signature, exceptions)) {
                @Override
                public void visitMethodInsn(int op, String owner, String name, String d, boolean itf) {
                    if (op == Opcodes.INVOKESTATIC && "java/lang/System".equals(owner) && "currentTimeMillis".equals(name)) {
                        super.visitMethodInsn(op, SELF, name, d, false);
                    } else if (op == Opcodes.INVOKESPECIAL && "java/util/Date".equals(owner) && "<init>".equals(name) && "()V".equals(d)) {
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, SELF, "currentTimeMillis", "()J", false);
                        super.visitMethodInsn(op, owner, name, "(J)V", false);
                    } else if (op == Opcodes.INVOKEVIRTUAL && "android/text/format/Time".equals(owner) && "setToNow".equals(name)) {
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, SELF, "currentTimeMillis", "()J", false);
                        super.visitMethodInsn(op, owner, "set", "(J)V", false);
                    } else if (op == Opcodes.INVOKESTATIC && "java/util/Calendar".equals(owner) && "getInstance".equals(name)) {
                        super.visitMethodInsn(op, owner, name, d, itf);
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, SELF, "set", "(Ljava/util/Calendar;)Ljava/util/Calendar;", false);
                    } else if (op == Opcodes.INVOKESPECIAL && "java/util/GregorianCalendar".equals(owner) && "<init>".equals(name)
                            && d.matches("\\((Ljava/util/TimeZone;)?(Ljava/util/Locale;)?\\)V") && !("<init>".equals(method) && owner.equals(superName))) {
                        // new GregorianCalendar() and its time zone and locale forms: the new calendar is on the stack
                        super.visitMethodInsn(op, owner, name, d, itf);
                        super.visitInsn(Opcodes.DUP);
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, SELF, "set", "(Ljava/util/Calendar;)Ljava/util/Calendar;", false);
                        super.visitInsn(Opcodes.POP);
                    } else {
                        super.visitMethodInsn(op, owner, name, d, itf);
                    }
                }
            };
        }
    }
}
