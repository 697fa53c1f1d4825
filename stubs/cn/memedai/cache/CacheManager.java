// Stand-in for the cn.memedai cache library (not served by any registry): only the members this app calls.
package cn.memedai.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 两级缓存：内存（按最近使用淘汰，数量上限 maxMemoryCount）与磁盘（应用 cache 目录下，
 * 每个 key 一个文件，超过文件数或总大小时删除最旧的）。读取先查内存，再查磁盘。
 * 只有 Serializable 的值会写磁盘。未 init 时只用内存。
 */
public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();

    private CacheConfiguration mConfig;
    private File mDir;
    private final ExecutorService mDiskThread = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, Entry> mMemory = new LinkedHashMap<>(16, 0.75f, true);

    private static class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    public static CacheManager getInstance() {
        return sInstance;
    }

    public synchronized void init(CacheConfiguration config) {
        mConfig = config;
        mDir = new File(config.context.getCacheDir(), "cache_manager");
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public void save(String key, Object value) {
        save(key, value, new CacheOption.Builder().build());
    }

    public void save(String key, Object value, CacheOption option) {
        if (key == null || value == null) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (option.cacheMemory) {
                long time = option.cacheMemoryTime > 0 ? option.cacheMemoryTime
                        : (mConfig != null ? mConfig.maxMemoryTime : 0);
                mMemory.put(key, new Entry(value, time > 0 ? now + time : 0));
                int max = mConfig != null ? mConfig.maxMemoryCount : 50;
                Iterator<String> it = mMemory.keySet().iterator();
                while (mMemory.size() > max && it.hasNext()) {
                    it.next();
                    it.remove();
                }
            } else {
                mMemory.remove(key);
            }
        }
        if (option.cacheDisk && mDir != null && value instanceof Serializable) {
            long diskTime = mConfig.maxDiskTime;
            long expireAt = diskTime >= Integer.MAX_VALUE || diskTime <= 0 ? 0 : now + diskTime;
            Runnable write = () -> writeDisk(key, (Serializable) value, expireAt);
            if (option.syncRun) {
                write.run();
            } else {
                mDiskThread.execute(write);
            }
        }
    }

    public Object load(String key) {
        return load(key, true);
    }

    /**
     * @param checkDisk 内存中没有时是否读磁盘（读到后放回内存）
     */
    public Object load(String key, boolean checkDisk) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            Entry entry = mMemory.get(key);
            if (entry != null) {
                if (entry.expireAt == 0 || entry.expireAt > System.currentTimeMillis()) {
                    return entry.value;
                }
                mMemory.remove(key);
            }
        }
        if (!checkDisk || mDir == null) {
            return null;
        }
        Object value = readDisk(key);
        if (value != null) {
            synchronized (this) {
                long time = mConfig.maxMemoryTime;
                mMemory.put(key, new Entry(value, time > 0 ? System.currentTimeMillis() + time : 0));
            }
        }
        return value;
    }

    /**
     * 删除内存与磁盘中的值；任一处有值即返回 true。
     */
    public synchronized boolean delete(String key) {
        boolean deleted = mMemory.remove(key) != null;
        if (mDir != null) {
            deleted |= file(key).delete();
        }
        return deleted;
    }

    public synchronized void clear() {
        mMemory.clear();
        if (mDir != null) {
            File[] files = mDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return new File(mDir, String.valueOf(key.hashCode()));
        }
    }

    private synchronized void writeDisk(String key, Serializable value, long expireAt) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(expireAt);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        trimDisk();
    }

    private synchronized Object readDisk(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        boolean expired;
        Object value = null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            long expireAt = in.readLong();
            expired = expireAt != 0 && expireAt < System.currentTimeMillis();
            if (!expired) {
                value = in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            expired = true;
        }
        if (expired) {
            f.delete();
        }
        return value;
    }

    /** 超出文件数或总大小时，从最旧的文件删起。 */
    private void trimDisk() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        int count = files.length;
        for (File f : files) {
            if (count <= mConfig.diskCacheFileCount && total <= mConfig.diskCacheSize) {
                break;
            }
            total -= f.length();
            count--;
            f.delete();
        }
    }
}
