/** Вспомогательный класс: тип поля helper в DialogCanvas, которое не используется */
public final class Helper{
}
