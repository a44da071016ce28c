package jp.co.milarix.backup.dto;

/**
 * Base of ExtendedDto. ExtendedDto reads nothing of it, so it holds no fields.
 */
public class BaseDto {
}
