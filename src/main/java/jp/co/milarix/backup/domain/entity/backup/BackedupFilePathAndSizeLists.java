/*
 * Groups the server's already-backed-up entries into one list per media kind: image, audio, video,
 * document and LINE. The four-list constructor fills the LINE list with an empty list, so callers
 * without LINE data still get a usable value. The extraction use case reads each getter and passes
 * the list into its merge, where Collections.sort reorders it in place. So the lists are expected
 * to be mutable, and callers holding them will see the new order.
 */
package jp.co.milarix.backup.domain.entity.backup;

import java.util.Collections;
import java.util.List;

/**
 * バックアップされた各メディアファイルのパス情報のリストを格納するエンティティ
 */
public final class BackedupFilePathAndSizeLists {
	/**
	 * The lists are stored and returned as given, with no copy. A sort done by a consumer is
	 * visible through these fields.
	 */
	private final List<BackedupFilePathAndSize> imageFilePathAndSize;
	private final List<BackedupFilePathAndSize> audioFilePathAndSize;
	private final List<BackedupFilePathAndSize> videoFilePathAndSize;
	private final List<BackedupFilePathAndSize> documentFilePathAndSize;
	private final List<BackedupFilePathAndSize> lineFilePathAndSize;

	/**
	 * This constructor delegates with Collections.emptyList() for LINE. That list is immutable,
	 * but sorting an empty list leaves nothing to reorder.
	 */
	public BackedupFilePathAndSizeLists(List<BackedupFilePathAndSize> imageFilePathAndSize,
											   List<BackedupFilePathAndSize> audioFilePathAndSize,
											   List<BackedupFilePathAndSize> videoFilePathAndSize,
											   List<BackedupFilePathAndSize> documentFilePathAndSize) {
		this(imageFilePathAndSize, audioFilePathAndSize, videoFilePathAndSize, documentFilePathAndSize, Collections.<BackedupFilePathAndSize>emptyList());
	}


	public BackedupFilePathAndSizeLists(List<BackedupFilePathAndSize> imageFilePathAndSize,
											   List<BackedupFilePathAndSize> audioFilePathAndSize,
											   List<BackedupFilePathAndSize> videoFilePathAndSize,
											   List<BackedupFilePathAndSize> documentFilePathAndSize,
											   List<BackedupFilePathAndSize> lineFilePathAndSize) {

		// Null lists are not rejected here. They would only fail later, when a consumer sorts them
		// or asks for their size.
		this.imageFilePathAndSize = imageFilePathAndSize;
		this.audioFilePathAndSize = audioFilePathAndSize;
		this.videoFilePathAndSize = videoFilePathAndSize;
		this.documentFilePathAndSize = documentFilePathAndSize;
		this.lineFilePathAndSize = lineFilePathAndSize;
	}

	public List<BackedupFilePathAndSize> getImageFilePathAndSize() {
		return imageFilePathAndSize;
	}

	public List<BackedupFilePathAndSize> getAudioFilePathAndSize() {
		return audioFilePathAndSize;
	}

	public List<BackedupFilePathAndSize> getVideoFilePathAndSize() {
		return videoFilePathAndSize;
	}

	public List<BackedupFilePathAndSize> getDocumentFilePathAndSize() {
		return documentFilePathAndSize;
	}

	public List<BackedupFilePathAndSize> getLineFilePathAndSize() {
		return lineFilePathAndSize;
	}
}
